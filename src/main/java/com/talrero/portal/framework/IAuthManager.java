package com.talrero.portal.framework;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.system.IComponentProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The AuthManager handles authentication of users. This manager uses Handlers to perform the actual authentication. The
 * manager gets called by the DispatchManager at the beginning of each request.
 */
public interface IAuthManager extends IComponentProvider {

	/**
	 * Determine if a user is authenticated. Figure out if the user is currently registered in the session. If not,
	 * register them as anonymous and authenticate them. If so, make sure they have a valid session key and that
	 * neither the session nor their authentication has timedout. If a problem occurs, deactivate and remove user from
	 * the session.
	 */
	public abstract IAuthInfo handleAuth(HttpServletRequest request) throws PortalException;

	/**
	 * Determine based on an object name whether to try authentication or not
	 */
	public abstract boolean shouldReAuth(HttpServletRequest request) throws PortalException;

	/**
	 * Returns the auth info held for this session.
	 */
	public abstract IAuthInfo getAuthInfo(HttpSession session) throws PortalException;

	/**
	 * Creates new auth info without tying it to a request or session.
	 */
	public abstract IAuthInfo createAuthInfo() throws PortalException;

}
