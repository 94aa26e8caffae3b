/*
 * Resolves handlers for the "directory" resolver. It extends the request URI with the request's
 * "dn" parameter, and for GET it tries a handler keyed by a URI segment or the service name before
 * falling back to DefaultResolver. DefaultResolver.resolveHandler calls resolveHandlerFromURI only
 * with a non-null URI, which may be the restricted page after the access check.
 */
package com.talrero.portal.framework.dispatch.resolvers;

import com.talrero.caf.common.StringTools;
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

@Component(
		service = IDispatchResolver.class,
		property = { "name:String=directory",
					 "category:String=hooks",
					 "authLevel:String=anonymous" },
		immediate = true)
public class DirectoryResolver extends DefaultResolver{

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
		
		// Only GET gets a specialised key. A URI with more than two segments uses the segment at
		// index 2: if that segment is "list", the key is "get_list". Shorter URIs use the service
		// name.
		if ("get".equals(rawMethod)) {
			if (uri.getSize() > 2) {
				method = rawMethod + '_' + uri.getSegment(2);
			}
			else {
				method = rawMethod + '_' + uri.getServiceName();
			}
		}
		
		IDispatchHandler handler = (IDispatchHandler)dispatchHandlerMap.get(method);
		// With no handler under the specialised key, DefaultResolver is used with the raw method.
		if (handler == null)
			handler = super.resolveHandlerFromURI(uri, request, response, rawMethod, dispatchHandlerMap);		
		
		return handler;
	}	
	
	@Override
	protected String getRequestURI(HttpServletRequest request)
		throws PortalException {
		
		String uri = super.getRequestURI(request);
		
		// The dn value is appended with no separator added. The combined string is what
		// DefaultResolver passes to acquireURI and the alias lookup.
		String dn = request.getParameter("dn");
		if (!StringTools.isEmpty(dn))
			uri = uri + dn;
		
		return uri;
	}
}
