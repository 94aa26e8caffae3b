/*
 * An IURI that also names a version service and a version id.
 */
package com.talrero.portal.service.version;

import com.talrero.portal.system.IURI;

/**
 * URI with version support
 */
public interface IVersionURI extends IURI
{
	public String getVersionServiceName();
	public String getVersionId();
	public void setURI(String uri);
}
