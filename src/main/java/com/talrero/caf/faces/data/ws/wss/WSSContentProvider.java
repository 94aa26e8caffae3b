package com.talrero.caf.faces.data.ws.wss;

import org.apache.axis2.context.ConfigurationContext;

/**
 * Web service content providers calling through the WS stack use the Axis2 configuration
 * context published by the stack; the last one published is kept here.
 */
public class WSSContentProvider
{
    private static volatile ConfigurationContext s_configurationContext;

    public static void init(ConfigurationContext configurationContext)
    {
        s_configurationContext = configurationContext;
    }

    /**
     * The context of the WS stack; fails while the stack has not published one.
     */
    public static ConfigurationContext getConfigurationContext()
    {
        ConfigurationContext ctx = s_configurationContext;
        if (ctx == null)
            throw new IllegalStateException("The WS stack has not published a configuration context");
        return ctx;
    }
}
