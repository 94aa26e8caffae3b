package com.talrero.caf.faces.data.pubsub.impl;

/**
 * Holds the publish/subscribe service registered by the server.
 */
public class PubSubServiceProviderFactory
{
    /**
     * Volatile so that a provider registered on one thread is seen by request threads without
     * locking.
     */
    private static volatile IPubSubServiceProvider s_provider;

    public static void setProvider(IPubSubServiceProvider provider)
    {
        s_provider = provider;
    }

    /**
     * The registered service; fails when none is registered (the server is not running).
     */
    public static IPubSubServiceProvider getProvider()
    {
        // Read once into a local, so the null check and the return see the same value even if it
        // is cleared meanwhile.
        IPubSubServiceProvider provider = s_provider;
        if (provider == null)
            throw new IllegalStateException("No publish/subscribe service is registered");
        return provider;
    }

    /**
     * Lets callers test for a service before getProvider throws.
     */
    public static boolean hasProvider()
    {
        return s_provider != null;
    }
}
