package com.talrero.portal.system;

/** Just enough of a portal system for unit tests: it hands out the component providers a test installs. */
public class TestPortalSystem extends PortalSystem
{
    public static void install(Class<? extends IComponentProvider> type, IComponentProvider provider)
    {
        // Each install sets a new system instance, but the providers pile up in the shared static
        // map.
        m_portalSystem = new TestPortalSystem();
        m_componentProviders.put(type.getName(), provider);
    }

    public static void uninstall(Class<? extends IComponentProvider> type)
    {
        m_componentProviders.remove(type.getName());
        // The instance is cleared even if other providers are still installed.
        m_portalSystem = null;
    }

    /**
     * The hooks below do nothing, so no timing, service registration or property persistence
     * happens.
     */
    @Override
    protected Object actionInit(String category, String name) { return null; }

    @Override
    protected void actionStart(Object perfToken) {}

    @Override
    protected void actionEnd(Object perfToken) {}

    @Override
    protected void registerAsService() {}

    @Override
    protected void persistSystemProperty(String key, String value) {}
}
