/*
 * Declares a challenge/response handler tied to an authentication scheme. init receives the
 * IAuthScheme, handle processes a request and response and returns an int result, and getLogoutURL
 * supplies a logout URL for a request.
 */
package com.talrero.portal.mech.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.FrameworkException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IAuthChallengeResponse {
	public void init(IAuthScheme scheme) throws PortalException;
	public int handle(HttpServletRequest requrest, HttpServletResponse response) throws FrameworkException;
	public String getLogoutURL(HttpServletRequest request) throws PortalException;
}
