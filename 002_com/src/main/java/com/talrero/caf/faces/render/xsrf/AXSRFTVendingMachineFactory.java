package com.talrero.caf.faces.render.xsrf;

/**
 * Hands out the token machine in use: the class named by the system property
 * {@link #MACHINE_PROPERTY} (loaded through the thread's context class loader), else the
 * secret-based machine.
 */
public class AXSRFTVendingMachineFactory
{
    public static final String MACHINE_PROPERTY = "caf.axsrft.vendingMachine";

    private static volatile IAXSRFTVendingMachine s_unit;

    public static IAXSRFTVendingMachine getUnit()
    {
        IAXSRFTVendingMachine unit = s_unit;
        if (unit == null)
        {
            synchronized (AXSRFTVendingMachineFactory.class)
            {
                if (s_unit == null)
                    s_unit = createUnit();
                unit = s_unit;
            }
        }
        return unit;
    }

    public static void setUnit(IAXSRFTVendingMachine unit)
    {
        s_unit = unit;
    }

    private static IAXSRFTVendingMachine createUnit()
    {
        String className = System.getProperty(MACHINE_PROPERTY);
        if (className != null && !className.isEmpty())
        {
            try
            {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                Class<?> type = Class.forName(className, true, cl != null ? cl : AXSRFTVendingMachineFactory.class.getClassLoader());
                return (IAXSRFTVendingMachine)type.getDeclaredConstructor().newInstance();
            }
            catch (Exception e)
            {
                AXSRFTUtils.getLogger().error("Cannot create AXSRF token machine " + className + ", using the default", e);
            }
        }
        return new SecretBasedAXSRFTVendingMachine();
    }
}
