package com.talrero.portal.framework.auth.handlers;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthHandler;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Takes the user name and password of the login form (the request parameters "username" and
 * "password", as the login widget posts them and the ping, stop and export tools put them in
 * their command URLs) into the session's auth info, for the session manager's validate handler
 * to check against the directories. Its name is the auth type and the name of its auth scheme.
 */
@Component(
		service = IAuthHandler.class,
		property = {
				"name:String=forms",
				"category:String=default"
		},
		immediate = true
		)
public class FormsAuthHandler extends Handler implements IAuthHandler
{
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_PASSWORD = "password";

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Override
	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	/**
	 * Claims the request only when it carries a user name and a password; otherwise the next
	 * handler is asked, and with none claiming it the session stays the guest's.
	 */
	@Override
	public boolean handle(HttpServletRequest request) throws FrameworkException
	{
		String username = request.getParameter(PARAM_USERNAME);
		String password = request.getParameter(PARAM_PASSWORD);
		// An empty user name is declined, but an empty password is accepted; only a missing
		// password parameter declines.
		if (StringTools.isEmpty(username) || password == null)
			return false;

		// The auth type stored is this handler's component name.
		return setCredentials(request, username, password, getComponentName());
	}

	/**
	 * Puts the credentials into the session's auth info as a login that is neither anonymous nor
	 * privileged, so the validate handler authenticates the user with the password.
	 */
	static boolean setCredentials(HttpServletRequest request, String username, String password, String authType)
	{
		// Without auth info in the session the handler declines, so the next handler is asked.
		IAuthInfo authInfo = AuthInfo.getAuthInfo(request.getSession());
		if (authInfo == null)
			return false;

		// The domain argument is null here; setInfo takes the domain from the user name through
		// DomainUser.
		authInfo.setInfo(username, password, null, authType);
		authInfo.setIsAnonymous(false);
		authInfo.setIsPrivilegedInfo(false);
		// The authenticated flag is cleared even if it was already set, so the validate handler
		// checks this password.
		authInfo.setAuthentication(false);
		return true;
	}
}
