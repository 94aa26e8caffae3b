/*
 * Plugs portal monitoring into every WSClient proxy context. When a context is created, it adds
 * SOAP-monitor and performance-statistics interceptors to outbound requests and inbound responses.
 * Session creation is left untouched. Instances are registered with the WSClient session manager
 * by the initializer.
 */
package com.talrero.portal.webservices.wsclient;

import com.talrero.caf.wsclient.session.IWSClientSession;
import com.talrero.caf.wsclient.session.IWSSessionListener;
import com.talrero.portal.webservices.glue.PerfStatsSOAPInterceptor;
import com.talrero.portal.webservices.glue.SOAPMonitorRequestInterceptor;
import com.talrero.portal.webservices.glue.SOAPMonitorResponseInterceptor;

import electric.glue.context.ProxyContext;

public class WSClientSessionListener implements IWSSessionListener {

    /* (non-Javadoc)
     * @see com.talrero.caf.wsclient.session.IWSSessionListener#onProxyContextCreated(electric.glue.context.ProxyContext)
     */
    public void onProxyContextCreated(ProxyContext context) {
    	// Add interceptors to monitor SOAP request/response buffers
        context.addOutboundSoapRequestInterceptor(new SOAPMonitorRequestInterceptor());
        // Each concern gets a matching request/response pair. The monitor pair is added before the
        // performance pair on both directions.
        context.addInboundSoapResponseInterceptor(new SOAPMonitorResponseInterceptor());
        // Add interceptors for statistics and performance monitoring
        context.addOutboundSoapRequestInterceptor(new PerfStatsSOAPInterceptor.Request());
        context.addInboundSoapResponseInterceptor(new PerfStatsSOAPInterceptor.Response());    	
    }

    /* (non-Javadoc)
     * @see com.talrero.caf.wsclient.session.IWSSessionListener#onSessionCreated(com.talrero.caf.wsclient.session.IWSClientSession)
     */
    public void onSessionCreated(IWSClientSession session) {
        // NOOP
    }
}
