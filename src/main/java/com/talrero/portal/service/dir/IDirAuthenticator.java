package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;

public interface IDirAuthenticator
{
	/**
	 * Authenticates a user in a directory service
	 * 
	 * This can throw an AuthenticationException
	 * if the user name and password do not match
	 * 
	 * @param userDirectoryURI
	 * @param credential
	 * @throws PortalException
	 * @throws AuthenticationException
	 */
	public void authenticateUser(IDirUser userDirectoryURI, Object credential) throws PortalException, AuthenticationException;
	
}
