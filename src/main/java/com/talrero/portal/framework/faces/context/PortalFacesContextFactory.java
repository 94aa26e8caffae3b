package com.talrero.portal.framework.faces.context;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.rtl.util.RuntimeUtilOsgi;

import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.ServletContext;

/**
 * Creates a FacesContext of a portal web application for work outside a real request, on an
 * in-process request of the current user. The faces factories are looked up with the web
 * application's class loader; the caller releases the context.
 */
public class PortalFacesContextFactory
{
	/**
	 * Static methods only; no instances.
	 */
	private PortalFacesContextFactory()
	{
	}

	/**
	 * @param webApp the web application's name or context path
	 * @return the thread's current FacesContext when the web application is not running (an
	 *         installed war whose bundle is not started yet has no context of its own)
	 */
	public static FacesContext createContext(String webApp) throws PortalException
	{
		ServletContext servletContext = RuntimeUtilOsgi.getServletContext(webApp);
		// Without a running web application, the thread's current FacesContext is returned, which
		// is null outside a faces request.
		if (servletContext == null)
			return FacesContext.getCurrentInstance();

		// FactoryFinder resolves factories per context class loader, so the web application's
		// loader is installed for the lookups. The finally block restores the old loader even when
		// a lookup fails.
		ClassLoader oldCL = Thread.currentThread().getContextClassLoader();
		try
		{
			Thread.currentThread().setContextClassLoader(ContextUtils.getWebAppClassLoader(servletContext));
			FacesContextFactory facesContextFactory = (FacesContextFactory) FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
			LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
			Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
			IContext context = ContextFactory.acquireContext(true);
			// The request and the response both carry the same user context, so locale and user
			// match.
			PortalInprocRequest request = new PortalInprocRequest(context);
			request.setServletContext(servletContext);
			PortalInprocResponse response = new PortalInprocResponse(context);
			// The returned context is not released here; the caller owns it.
			return facesContextFactory.getFacesContext(servletContext, request, response, lifecycle);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(oldCL);
		}
	}
}
