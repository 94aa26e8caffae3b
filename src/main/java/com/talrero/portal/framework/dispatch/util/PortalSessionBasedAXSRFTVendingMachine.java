/*
 * Makes the session-based token machine use the request that PortalServlet reports as current,
 * ignoring the FacesContext argument.
 */
package com.talrero.portal.framework.dispatch.util;

import com.talrero.caf.faces.render.xsrf.SessionBasedAXSRFTVendingMachine;
import com.talrero.portal.framework.impl.PortalServlet;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

public class PortalSessionBasedAXSRFTVendingMachine extends SessionBasedAXSRFTVendingMachine
{

	@Override
	protected HttpServletRequest getRequest (FacesContext context)
	{
		return PortalServlet.getCurrentRequest ();
	}

}
