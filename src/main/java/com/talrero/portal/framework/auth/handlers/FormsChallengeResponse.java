package com.talrero.portal.framework.auth.handlers;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.mech.access.IAuthChallengeResponse;
import com.talrero.portal.mech.access.IAuthScheme;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Challenge response of the login form scheme: the authenticate handler renders its layout, the
 * login widget, in place of the resource that needs a signed-in user. The widget posts the user
 * name and password that {@link FormsAuthHandler} reads.
 */
public class FormsChallengeResponse implements IAuthChallengeResponse
{
	/** Appended to the full servlet path, as the logout handler's method. */
	public static final String RELATIVE_LOGOUT_URL = "?method=logout";

	protected IAuthScheme m_authScheme;

	@Override
	public void init(IAuthScheme authScheme) throws PortalException
	{
		m_authScheme = authScheme;
	}

	/**
	 * Returns 6, so the dispatcher renders the presentation prepared for the authenticate handler.
	 */
	@Override
	public int handle(HttpServletRequest request, HttpServletResponse response) throws FrameworkException
	{
		// The result is always 6, whatever the request, and the response is not written here.
		return 6;
	}

	@Override
	public String getLogoutURL(HttpServletRequest request) throws PortalException
	{
		// For example, a full servlet path of "/portal/servlet" gives
		// "/portal/servlet?method=logout".
		return PresentationData.getPresentationData(request).getFullServletPath() + RELATIVE_LOGOUT_URL;
	}
}
