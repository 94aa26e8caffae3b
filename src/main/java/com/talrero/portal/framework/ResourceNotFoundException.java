package com.talrero.portal.framework;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.portal.resources.Framework;

/**
 * Exception to be thrown by the portal framework when the resource for a particular
 * web access is not found by the portal.
 * 
 * 
 */
public class ResourceNotFoundException extends FrameworkException {

	private static final long serialVersionUID = 4082967729918042291L;

	public ResourceNotFoundException() {
		// Reads the URI from the request bound to the current thread, so this form only works
		// while a request is being served on this thread.
		super(Framework.class, "POP.007.0006", new Object[] { MWSServiceHelper.lookupOSGIService(IPortalServlet.class).getCurrentRequestForThread().getRequestURI()});
		// Marked expected so the failure is treated as a normal outcome rather than an internal
		// error.
		setExpected(true);
	}

	public ResourceNotFoundException(String uri) {
		super(Framework.class, "POP.007.0006", new Object[] { uri });
		setExpected(true);
	}
}
