/*
 * Builds a ProxyContext whose outbound SOAP requests and inbound SOAP responses pass through the
 * SOAP monitor interceptors, which publish each message as an event.
 */
package com.talrero.portal.webservices.glue;

import electric.glue.context.ProxyContext;

public class PortalProxyContext extends ProxyContext
{
	public PortalProxyContext ()
	{
		super();

		//-----------------------------------------------------------------------------
		// add interceptor to support SOAP Monitor
		//-----------------------------------------------------------------------------
		addOutboundSoapRequestInterceptor (new SOAPMonitorRequestInterceptor());
		addInboundSoapResponseInterceptor (new SOAPMonitorResponseInterceptor());
	}
}
