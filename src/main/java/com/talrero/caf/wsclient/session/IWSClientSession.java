package com.talrero.caf.wsclient.session;

import electric.glue.context.ProxyContext;

/**
 * A web service client session: calls to one endpoint made with one proxy context.
 */
public interface IWSClientSession
{
    public String getEndpoint();

    public ProxyContext getProxyContext();

    /**
     * Milliseconds since the epoch, taken when the session object was built.
     */
    public long getCreationTime();
}
