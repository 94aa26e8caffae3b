package com.talrero.portal.framework.auth.handlers;

import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.Handler;
import com.talrero.portal.framework.auth.IAuthHandler;
import com.talrero.portal.system.init.InitializationException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Takes the user name and password of an HTTP Basic "Authorization" header into the session's
 * auth info, the same way {@link FormsAuthHandler} takes those of the login form.
 */
@Component(
		service = IAuthHandler.class,
		property = {
				"name:String=basic",
				"category:String=default"
		},
		immediate = true
		)
public class BasicAuthHandler extends Handler implements IAuthHandler
{
	private static final String HEADER_AUTHORIZATION = "Authorization";
	private static final String BASIC_PREFIX = "Basic ";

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
	 * Claims the request only when it carries a Basic header whose decoded value holds a user name
	 * and a password separated by the first ':'.
	 */
	@Override
	public boolean handle(HttpServletRequest request) throws FrameworkException
	{
		String header = request.getHeader(HEADER_AUTHORIZATION);
		// The prefix is matched case-insensitively, so "basic " is also accepted. A missing header
		// or another scheme leaves the request to the other handlers.
		if (header == null || !header.regionMatches(true, 0, BASIC_PREFIX, 0, BASIC_PREFIX.length()))
			return false;

		String decoded;
		try {
			// The encoded part is trimmed before decoding, and the bytes are read as UTF-8.
			decoded = new String(Base64.getDecoder().decode(header.substring(BASIC_PREFIX.length()).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			// not Base64: not a Basic login this handler can read
			return false;
		}
		int colon = decoded.indexOf(':');
		// A value with no colon, or with an empty user name, is declined. The password may be
		// empty.
		if (colon <= 0)
			return false;

		// Only the first colon splits the value, so "al:pa:ss" gives the user "al" and the
		// password "pa:ss". The auth type is this handler's component name.
		return FormsAuthHandler.setCredentials(request, decoded.substring(0, colon), decoded.substring(colon + 1), getComponentName());
	}
}
