package com.talrero.rtl.util;

import com.talrero.portal.resources.Rtl;
import com.talrero.portal.system.PortalRuntimeException;

/**
 *         A collection of utility methods that perform operations on, or on behalf of, the Java
 *         System object.
 */
public class SystemTools {

    /**
     * Parse String->Boolean map into a Boolean
     *
     * @param propertyName name of system property
     * @param defaultValue return if property not specified
     * @return The Boolan specified by system property name or if absent, return the default
     */
    public static boolean getBooleanDef(String propertyName, boolean defaultValue) {
        // A missing or unparsable value falls back to the default, as parseBooleanDef decides.
        String propValue = System.getProperty(propertyName);
        return com.talrero.caf.common.StringTools.parseBooleanDef(propValue, defaultValue);
    }

    /**
     * Parse String->Integer map into an int
     *
     * @param propertyName name of system property
     * @param defaultValue return if property not specified
     * @return int value
     */
    public static int getIntegerDef(String propertyName, int defaultValue) {
        // Integer.getInteger returns the default both when the property is missing and when it
        // does not parse as a decimal or 0x/# hex value.
        return Integer.getInteger(propertyName, defaultValue);
    }

    /**
     * Parse String->Double map into a double
     *
     * @param propertyName name of system property
     * @param defaultValue return if property not specified
     * @return double value
     */
    public static double getDoubleDef(String propertyName, double defaultValue) {
        double result = defaultValue;
        String propValue = System.getProperty(propertyName);
        // An empty value counts as unset, and any NumberFormatException also yields the default,
        // so this method never throws on bad input.
        if (propValue != null && propValue.length() > 0) {
            try {
                result = Double.parseDouble(propValue);
            } catch (NumberFormatException nfe) {
                result = defaultValue;
            }
        }
        return result;
    }

    /**
     * Parse String->Double map into a double
     *
     * @param propertyName name of system property
     * @return double value
     * @throws NumberFormatException if the requested property contains an invalid value
     * @throws PortalRuntimeException if the requested property was not defined
     */
    public static double getDouble(String propertyName) throws NumberFormatException {
        // Unlike getDoubleDef, a missing property throws and an unparsable value throws
        // NumberFormatException. An empty string also throws NumberFormatException here.
        String propValue = System.getProperty(propertyName);
        if (propValue == null) {
            throw new PortalRuntimeException(Rtl.class,
                    "POP.011.0074", new Object[] { propertyName });
        }
        return Double.parseDouble(propValue);

    }

}
