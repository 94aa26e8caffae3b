package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;

/**
 * Authenticators may return a callback so that work after authentication can run once the user
 * object is available.
 */
public interface IDirAuthenticatorEx extends IDirAuthenticator
{
    /**
	 * Authenticates a user in a directory service. As compared to the
	 * {@link IDirAuthenticator} interface, an extended authentication
	 * may return an {@link IDirAuthenticationCallback} object which 
	 * provides a deferred callback to execute additional processing
	 * on authentication. 
	 * 
	 * @param userDirectoryURI Resolved directory URI of principal
	 * being authenticated.
	 * @param credential Credentials of principal being authenticated.
     * @return Authentication callback object which enables optional
     * post-authentication callback logic.
	 * @throws PortalException General error processing request.
	 * @throws AuthenticationException Authentication credentials
	 * failed.
	 */
	public IDirAuthenticationCallback authenticateUserEx(IDirUser userDirectoryURI, Object credential)
        throws PortalException, AuthenticationException;

	/**
	 * Returned by authenticateUserEx; it reports whether a cached authentication was used and runs
	 * the deferred post-authentication step.
	 */
	public static interface IDirAuthenticationCallback
	{
	    /**
	     * Returns <code>true</code> if the authentication operation
	     * used a cached authentication operation. Otherwise, it will
	     * return <code>false</code>.
	     * 
	     * @return
	     */
	    public boolean usedCacheAuth();
	    
	    /**
	     * Executes post-authentication callback logic.
	     * 
	     * @param user Reference to end user object representing the 
	     * principal being authenticated.
	     * @throws PortalException General error processing request.
	     */
	    public void authenticationCallback(IDirUser user) throws PortalException;
	}
}
