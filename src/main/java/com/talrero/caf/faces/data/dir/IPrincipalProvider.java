package com.talrero.caf.faces.data.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

/**
 * A user, group or role as seen by pages and notifications, identified by its principal URI.
 */
public interface IPrincipalProvider
{
	public IURI getPrincipalURI();

	public void setPrincipalURI(IURI principalURI);

	public String getPrincipalURIAsString();

	/**
	 * Display name and email may need the directory, hence PortalException.
	 */
	public String getDisplayName() throws PortalException;

	public String getEmail() throws PortalException;

	/**
	 * The URL of the icon of the principal's type.
	 */
	public String getIconURL() throws PortalException;
}
