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
 * This component is responsible of processes a SAMLAuthRequest (SSO)
 * It resolves the handler of the incoming request.
 */

@Component(
		service = IDispatchResolver.class,
		property = { "name:String=samlssoservice",
					 "category:String=hooks",
					 "authLevel:String=anonymous" },
		immediate = true)
public class SAMLAuthReqResolver extends DefaultResolver {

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
		logger.debug("SAMLAuthReqResolver resolving the handler");

		// if the incoming request is a SAMLAuthReq (from a SSO Partner)
		String requestURI = request.getRequestURI();
		// Matches only the exact path /SAMLSSOService, ignoring case, and only when a non-empty
		// SAMLRequest parameter is present.
		if(requestURI.equalsIgnoreCase("/SAMLSSOService")) {
			String p = request.getParameter("SAMLRequest");
			if (!StringTools.isEmpty(p)) {
				logger.info("The request is a SAMLAuthRequest from " + request.getRemoteAddr());
				// Returning null lets other resolvers handle requests that are not SAML auth
				// requests.
				return dispatchHandlerMap.get("samlsso");
			}
		}

		// otherwise does nothing
		return null;
	}

}
