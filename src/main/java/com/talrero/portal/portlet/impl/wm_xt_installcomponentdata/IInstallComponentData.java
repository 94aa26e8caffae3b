/*
 * Contract for a component's version and build number; the Thing's plain getters and setters load
 * and save storage, while the Value setters only assign the field.
 */
package com.talrero.portal.portlet.impl.wm_xt_installcomponentdata;

import com.talrero.portal.service.meta2.MetaException;

public interface IInstallComponentData
{
	String getVersion() throws MetaException;
	void   setVersion(String pVersion) throws MetaException;
	void   setVersionValue(String pVersion);
	String getBuildNumber() throws MetaException;
	void   setBuildNumber(String pBuildNumber) throws MetaException;
	void   setBuildNumberValue(String pBuildNumber);
}
