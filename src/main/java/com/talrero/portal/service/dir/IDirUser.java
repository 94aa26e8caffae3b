package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;

/**
 * A directory principal of type user.
 */
public interface IDirUser extends IDirPrincipal
{
	/**
	 * Whether the user account is disabled; reading it can fail with a PortalException.
	 */
	public boolean isDisabled() throws PortalException;
}
