/*
 * Registered as the "totp" auth handler, it turns a posted TOTP login form into session auth info.
 * handle acts only when the session was already marked for TOTP (TotpChallengeResponse does this
 * when serving the login page) and the TOTP configuration is enabled. It then copies the token,
 * username and password request parameters into that auth info. handleLoggedIn redirects after
 * login, and init and shutdown start and stop a principal-modification listener that notifies by
 * email.
 */
package com.talrero.portal.portlet.wm_totpauth;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.auth.AuthInfo;
import com.talrero.portal.framework.auth.IAuthHandler;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.framework.auth.IAuthLoggedInHandler;
import com.talrero.portal.framework.auth.totp.ITOTPConfiguration;
import com.talrero.portal.portlet.wm_totpauth.model.impl.TotpConfigUtil;
import com.talrero.portal.portlet.wm_totpauth.notifications.EmailNotifier;
import com.talrero.portal.portlet.wm_totpauth.notifications.PrincipalModifyEventListener;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
		service = IAuthHandler.class,
		property = {
				"name:String=totp",
				"category:String=default",
				"rng.algorithm:String=default",
				"rng.algorithmProvider:String=default"
		},
		immediate = true
		)
public class Totp extends Handler implements IAuthHandler,IAuthLoggedInHandler
{
	// Stored as the token when the form posts none, so the auth info always carries a totpToken
	// entry.
	private static final String SERVICE_TOTP_TOKEN = "-1";

	static Logger logger =LoggerFactory.getLogger(Totp.class);
	// Null until init runs, which is why shutdown checks it before deactivating.
	private PrincipalModifyEventListener prinicalModifyListener;

	// ************************************ LIFECYCLE *****************************************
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

	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException
	{
		super.init(componentData, phase);

		prinicalModifyListener = new PrincipalModifyEventListener(new EmailNotifier());
		prinicalModifyListener.activate();
	}

	@Override
	public void shutdown() {

		super.shutdown();
		if( prinicalModifyListener != null ) {

			prinicalModifyListener.deactivate();

		}
	}

	@Override
	public boolean handle(HttpServletRequest request) throws FrameworkException
	{
		String totp = request.getParameter("totpToken");
		String username = request.getParameter("username");
		String password = request.getParameter("password");

		IAuthInfo authInfo = AuthInfo.getAuthInfo(request.getSession());
		// Requests from sessions not marked for TOTP are declined with false.
		if ((authInfo == null) || !"totp".equals(authInfo.getAuthType()))
			return false;

		try
		{
			// Forwards the googleauth library's detailed logging into this class's logger;
			// TotpUtil attaches its handler only once.
			if( logger.isDebugEnabled() )
				TotpUtil.enableExtendLogging();

			ITOTPConfiguration config = TotpConfigUtil.getTotpConfiguration();

			// A missing or disabled configuration declines the request.
			if( config == null || !config.enabled() )
				return false;

			// set absolute minumum for TOTP authentication in order to validate token
			if( StringTools.isEmpty(totp) ) {
				authInfo.put("totpToken", SERVICE_TOTP_TOKEN);
			} else {
				authInfo.put("totpToken", totp);
			}
			// Username and password are put only when supplied, so any earlier values in the
			// session's auth info are kept otherwise.
			if( StringTools.notEmpty(username) )
				authInfo.put("domainUserName", username);

			if( StringTools.notEmpty(password) )
				authInfo.put("password", password);

			// Marks the session as a named, unprivileged TOTP login.
			authInfo.setAuthType("totp");
			authInfo.setIsAnonymous(false);
			authInfo.setIsPrivilegedInfo(false);

			logger.debug("TOTP authenticating user: " + username);

			return true;
		} catch (Exception e) {
			logger.warn("Failed handling TOTP, e: " + e.getMessage(), e);
		}

		return false;
	}

	@Override
	public int handleLoggedIn(HttpServletRequest request, HttpServletResponse response) throws PortalException
	{
		// removeAttribute on the wrapper is delegated to the underlying request, so the token
		// attribute is cleared there.
		HttpServletRequestWrapper wrapped = new HttpServletRequestWrapper(request)
		{
			public StringBuffer getRequestURL()
			{
				return ((HttpServletRequest) getRequest()).getRequestURL();
			}
		};
		wrapped.removeAttribute("totpToken");

		try
		{
			// getRequestURL excludes the query string, so the redirect goes back to the same path
			// without any posted parameters in the URL.
			response.sendRedirect(wrapped.getRequestURL().toString());
		} catch (IOException e)
		{
			// Returns 2 when the redirect cannot be sent and 3 once it has been sent.
			return 2;
		}

		return 3;
	}

}
