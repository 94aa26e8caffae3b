package com.talrero.portal.framework.faces.context;

import com.talrero.caf.faces.context.inproc.InprocServletResponse;
import com.talrero.portal.bizPolicy.IContext;

/**
 * The response paired with a PortalInprocRequest: output stays in memory. With a context, the
 * response locale is the user's locale.
 */
public class PortalInprocResponse extends InprocServletResponse
{
	public PortalInprocResponse()
	{
		super();
	}

	public PortalInprocResponse(IContext context)
	{
		super();
		// The locale is set only when both the context and its locale are non-null; otherwise the
		// base class default stays.
		if (context != null && context.getLocale() != null)
			setLocale(context.getLocale());
	}
}
