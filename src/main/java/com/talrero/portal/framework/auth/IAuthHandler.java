package com.talrero.portal.framework.auth;

import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.IHandler;

import javax.servlet.http.HttpServletRequest;

/**
 * Authentication component interface to authenticate the user.<p>
 * 
 * The purpose of this interface is to define a very generic mechanism to authenticate the user via a <code>HttpServetRequest</code>.
 * <p>
 * Implementers of this interface receive the request object and are supposed to extract the authentication information from it.
 * How the authentication is done depends upon the implementation, and can even be done in a temporary (as opposed to persistent)
 * manner. 
 * <p>
 * For instance, to implement a HTTP BASIC Auth via a temporary IAuthHandler implementation, you can store credential information into
 * a <code>ThreadLocal</code> in the init() method, and clear that ThreadLocal in destroy().  
 * 
 * 
 */
public interface IAuthHandler extends IHandler {
	/**
	 * Authenticates the user, using the <code>HttpServletRequest</code> object.<p>
	 * Implementations should inspect the request object to retrieve authentication credentials, if necessary and authenticate the
	 * user appropriately.  How the authentication is done depends upon the underlying implementation.<p>
	 * 
	 * @param request	the HttpServletRequest to process
	 * @return boolean true if successful, false if authentication was insufficient
	 * @throws FrameworkException if any unhandled exception is encountered
	 */
	public boolean handle(HttpServletRequest request) throws FrameworkException;
	
}
