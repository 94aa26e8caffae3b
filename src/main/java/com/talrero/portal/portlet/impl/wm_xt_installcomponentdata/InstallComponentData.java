/*
 * Portlet-side bean that reads and writes version and build number as plain bean properties under
 * the shared constant names.
 */
package com.talrero.portal.portlet.impl.wm_xt_installcomponentdata;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

/**
 * Portlet bean for install component data.
 */
public class InstallComponentData extends DBOPortletBean implements IInstallComponentDataConstants
{
	public InstallComponentData()
	{
	}

	/**
	 * Unlike the Thing's setter, this stores through setProperty and throws no MetaException.
	 */
	public void setVersion(String pVersion)
	{
		setProperty(PROPERTY_VERSION, pVersion);
	}

	public void setBuildNumber(String pBuildNumber)
	{
		setProperty(PROPERTY_BUILDNUMBER, pBuildNumber);
	}

	public String getVersion()
	{
		return getPropertyAsString(PROPERTY_VERSION);
	}

	public String getBuildNumber()
	{
		return getPropertyAsString(PROPERTY_BUILDNUMBER);
	}
}
