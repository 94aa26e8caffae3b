/*
 * Resolves handlers for the OSGi dispatch resolver named "content" by reusing all of
 * DefaultResolver's lookup, alias and access logic. Only the request URI that the lookup starts
 * from is changed: it is trimmed through PathUtil first.
 */
package com.talrero.portal.framework.dispatch.resolvers;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.dispatch.IDispatchResolver;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.PathUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
		service = IDispatchResolver.class,
		property = { "name:String=content",
					 "category:String=hooks",
					 "authLevel:String=anonymous" },
		immediate = true)
public class ContentResolver extends DefaultResolver {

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
	protected String getRequestURI(HttpServletRequest request)
		throws PortalException {
		
		// This starts from the dispatch manager's normalized URI. The first segment is stripped,
		// then the last segment, and only then is the trailing slash removed, so the slash removal
		// applies to whatever the two strips leave.
		String iRequestURI = super.getRequestURI(request);
		iRequestURI = PathUtil.stripFirstSegment(iRequestURI);
		iRequestURI = PathUtil.stripLastSegment(iRequestURI);
		iRequestURI = PathUtil.removeTrailingSlash(iRequestURI);
		
		return iRequestURI;
	}
}
