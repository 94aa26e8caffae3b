/*
 * Resolves handlers for the "version" resolver. For GET it first tries a handler keyed "get_" plus
 * the URI's service name, and otherwise defers to DefaultResolver. The request URI is the parent's
 * unchanged, only logged at debug level.
 */
package com.talrero.portal.framework.dispatch.resolvers;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.IDispatchResolver;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

@Component(
		service = IDispatchResolver.class,
		property = { "name:String=version",
					 "category:String=hooks",
					 "authLevel:String=anonymous" },
		immediate = true)
public class VersionResolver extends DefaultResolver {

	// This logger comes from LoggingUtils under "version". It is separate from DefaultResolver's
	// private logger.
	private Logger logger = LoggingUtils.getLogger("version",getClass());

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
	protected IDispatchHandler resolveHandlerFromURI(IURI uri, HttpServletRequest request,
			HttpServletResponse response, String rawMethod,
			Map<String, ?> dispatchHandlerMap) throws PortalException {
		
		String method = rawMethod;
		// Segments are ignored here: a GET on any URI with service name "s" looks up "get_s".
		// Other methods keep rawMethod unchanged.
		if ("get".equals(rawMethod)) {
			method = rawMethod + '_' + uri.getServiceName();
		}
		
        IDispatchHandler handler = (IDispatchHandler)dispatchHandlerMap.get(method);

        // On a miss, the parent resolves thing IDs through the storage names resolver and other
        // URIs by rawMethod.
        if (handler == null)
			handler = super.resolveHandlerFromURI(uri, request, response, rawMethod, dispatchHandlerMap);		
		
		return handler;
	}
	
	@Override
	protected String getRequestURI(HttpServletRequest request)
		throws PortalException {
		
		String uri = super.getRequestURI(request);
		
		// The guard skips building the message string when debug logging is off.
		if (logger.isDebugEnabled())
			logger.debug("VersionResolver.getRequestURI() : request uri -> " + uri);

		return uri;
	}

}
