package com.talrero.portal.framework.auth;

import com.talrero.portal.PortalException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

 /**
 * @exclude
 */
public interface IAuthLoggedInHandler {

	/**
	 * Returns a response-handling code; DISP_RESPONSE_NONE (3) is one such value.
	 */
	public int handleLoggedIn(HttpServletRequest req, HttpServletResponse resp)
		throws PortalException;

	/**
	 * Response handling code if this handler returned DISP_RESPONSE_NONE
	 */
	public final static int DISP_RESPONSE_NONE = 3;

}
