package com.talrero.portal.framework.dispatch.resolvers;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.IDispatchResolver;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This component is responsible of processes a Logout request
 * It resolves the handler of the incoming request.
 */

@Component(
		service = IDispatchResolver.class,
		property = { "name:String=samlssologout",
					 "category:String=hooks",
					 "authLevel:String=anonymous" },
		immediate = true)
public class SAMLLogoutResolver extends DefaultResolver {

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * activation (start) method.
	 * Called by OSGI to make the component available (publish endpoint).
	 * @param config the configuration properties
	 */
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
	public IDispatchHandler resolveHandler(HttpServletRequest request, HttpServletResponse response, String rawMethod, Map<String, IDispatchHandler> dispatchHandlerMap) throws PortalException {
		logger.debug("SAMLLogoutResolver resolving the handler");

		// if the incoming request is a SAML logout request with a return url
		String requestURI = request.getRequestURI();
		// Matches only /SAMLSSOLogout/ with the trailing slash, ignoring case, and only when a
		// non-empty returnUrl parameter is present.
		if(requestURI.equalsIgnoreCase("/SAMLSSOLogout/")) {
			String p = request.getParameter("returnUrl");
			if (StringTools.notEmpty(p)) {
				logger.info("The request is a SAMLLogoutRequest from " + request.getRemoteAddr());
				// Returning null lets other resolvers handle requests that are not SAML logout
				// requests.
				return dispatchHandlerMap.get("samllogout");
			}
		}

		// otherwise does nothing
		return null;
	}

}
