/*
 * Holds client-wide state in static fields: a configuration set by init and cleared by shutdown,
 * one session manager that lives as long as the class, and access to the shared log handler.
 * getConfig throws until init has run, and again after shutdown.
 */
package com.talrero.caf.wsclient;

import com.talrero.caf.wsclient.logging.ILogListener;
import com.talrero.caf.wsclient.logging.LogHandler;
import com.talrero.caf.wsclient.session.WSSessionManager;

/**
 * Entry point of the web service client: its configuration, sessions and log listeners.
 */
public class WSClient
{
    /**
     * Volatile so that getConfig and isInitialized, which are not synchronized, see the latest
     * value written by init or shutdown.
     */
    private static volatile WSClientConfig s_config;
    private static final WSSessionManager s_sessionManager = new WSSessionManager();

    public static synchronized void init(WSClientConfig config)
    {
        if (config == null)
            throw new IllegalArgumentException("No configuration");
        s_config = config;
        // The event reaches only listeners already added, so a listener registered after init
        // never sees it.
        LogHandler.getInstance().fireLogEvent("INFO", "WSClient", "Initialized, socket timeout " + config.getSocketTimeout() + " ms");
    }

    /**
     * The configuration given to init; fails before init.
     */
    public static WSClientConfig getConfig()
    {
        WSClientConfig config = s_config;
        if (config == null)
            throw new IllegalStateException("WSClient is not initialized");
        return config;
    }

    public static boolean isInitialized()
    {
        return s_config != null;
    }

    public static WSSessionManager getSessionManager()
    {
        return s_sessionManager;
    }

    public static void addLogListener(ILogListener listener)
    {
        LogHandler.getInstance().addListener(listener);
    }

    public static void removeLogListener(ILogListener listener)
    {
        LogHandler.getInstance().removeListener(listener);
    }

    /**
     * Drops the sessions and the configuration.
     */
    public static synchronized void shutdown()
    {
        // The same manager instance stays in use; only its sessions are dropped, and its
        // registered session listeners remain.
        s_sessionManager.clear();
        s_config = null;
    }
}
