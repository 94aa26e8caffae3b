package com.talrero.portal.framework.faces.context;

import com.talrero.caf.faces.context.inproc.InprocServletRequest;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextProvider;

/**
 * An in-process request made on behalf of a portal user, for running faces code (rules,
 * notifications, task bindings) outside a real HTTP request. The user's context is attached the
 * way the context provider caches it on a request, so ContextFactory.acquireContext(request)
 * returns it; remote user and locale come from the context.
 */
public class PortalInprocRequest extends InprocServletRequest
{
	/**
	 * May be null; then no attribute, remote user or locale is set.
	 */
	protected final IContext m_context;

	public PortalInprocRequest(IContext context)
	{
		super();
		m_context = context;
		if (context != null)
		{
			// Stored under the key the context provider uses, so
			// ContextFactory.acquireContext(request) finds this context.
			setAttribute(ContextProvider.REQUEST_ID, context);
			setRemoteUser(context.getUserName());
			// Without a context locale, the base class default stays.
			if (context.getLocale() != null)
				setLocale(context.getLocale());
		}
	}

	public IContext getContext()
	{
		return m_context;
	}
}
