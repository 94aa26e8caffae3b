package com.talrero.caf.wsclient.session;

import electric.glue.context.ProxyContext;

/**
 * Told when sessions and their proxy contexts are created, e.g. to add SOAP interceptors.
 */
public interface IWSSessionListener
{
    /**
     * Called before the session exists, so the context can be configured first.
     */
    public void onProxyContextCreated(ProxyContext context);

    public void onSessionCreated(IWSClientSession session);
}
