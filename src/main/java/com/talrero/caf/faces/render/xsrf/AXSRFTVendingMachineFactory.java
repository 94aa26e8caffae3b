package com.talrero.caf.faces.render.xsrf;

/**
 * Hands out the token machine in use: the class named by the system property
 * {@link #MACHINE_PROPERTY}, else the portal's secret-based machine when the portal is present
 * (it binds tokens to the portal user), else the plain secret-based machine.
 */
public class AXSRFTVendingMachineFactory
{
    public static final String MACHINE_PROPERTY = "caf.axsrft.vendingMachine";

    /** machine used when the property is not set, if it can be loaded */
    public static final String DEFAULT_MACHINE = "com.talrero.portal.framework.dispatch.util.PortalSecretBasedAXSRFTVendingMachine";

    /**
     * Volatile so that the unlocked read in getUnit sees a fully constructed machine built by
     * another thread.
     */
    private static volatile IAXSRFTVendingMachine s_unit;

    public static IAXSRFTVendingMachine getUnit()
    {
        // Read the field once, because setUnit may change it at any moment.
        IAXSRFTVendingMachine unit = s_unit;
        if (unit == null)
        {
            synchronized (AXSRFTVendingMachineFactory.class)
            {
                // Checked again under the lock so that only one thread creates the machine.
                if (s_unit == null)
                    s_unit = createUnit();
                unit = s_unit;
            }
        }
        return unit;
    }

    /**
     * Replaces the machine for all later callers. Null makes the next getUnit create one again.
     */
    public static void setUnit(IAXSRFTVendingMachine unit)
    {
        s_unit = unit;
    }

    private static IAXSRFTVendingMachine createUnit()
    {
        String className = System.getProperty(MACHINE_PROPERTY);
        boolean configured = className != null && !className.isEmpty();
        if (!configured)
            className = DEFAULT_MACHINE;
        try
        {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            // The context loader comes first so that a class from the web application can be
            // named. Otherwise this class's own loader is used.
            Class<?> type = Class.forName(className, true, cl != null ? cl : AXSRFTVendingMachineFactory.class.getClassLoader());
            return (IAXSRFTVendingMachine)type.getDeclaredConstructor().newInstance();
        }
        catch (ClassNotFoundException e)
        {
            // The default class is absent when the portal is absent, so a missing class is logged
            // only when it was configured.
            if (configured)
                AXSRFTUtils.getLogger().error("AXSRF token machine " + className + " not found, using the default");
        }
        catch (Exception e)
        {
            AXSRFTUtils.getLogger().error("Cannot create AXSRF token machine " + className + ", using the default", e);
        }
        return new SecretBasedAXSRFTVendingMachine();
    }
}
