package com.talrero.caf.faces.convert;

/**
 * Lenient conversions of loosely typed values.
 */
public class ConvertUtils
{
    public static boolean isEmpty(String value)
    {
        return value == null || value.trim().isEmpty();
    }

    /**
     * The value as an int; the default when it is empty or not a number.
     */
    public static int intValue(String value, int defaultValue)
    {
        if (isEmpty(value))
            return defaultValue;
        try
        {
            // Trimmed first, so " 42 " gives 42.
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            try
            {
                // Decimals truncate toward zero: "3.9" gives 3 and "-3.9" gives -3. Values beyond
                // int range clamp to Integer.MAX_VALUE or MIN_VALUE, and "NaN" gives 0.
                return (int)Double.parseDouble(value.trim());
            }
            catch (NumberFormatException e2)
            {
                return defaultValue;
            }
        }
    }

    /**
     * True for Boolean.TRUE, non-zero numbers and the texts "true", "yes", "on" and "1" (any
     * case); false for anything else, including null.
     */
    public static boolean isTrue(Object value)
    {
        if (value == null)
            return false;
        if (value instanceof Boolean)
            return ((Boolean)value).booleanValue();
        if (value instanceof Number)
            return ((Number)value).doubleValue() != 0;
        if (value instanceof String[])
        {
            String[] values = (String[])value;
            // Only the first element counts, as for a request parameter; an empty array is false.
            return values.length > 0 && isTrue(values[0]);
        }
        String s = value.toString().trim();
        // "1" must match exactly after trimming, so "01" is false.
        return "true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s) || "on".equalsIgnoreCase(s) || "1".equals(s);
    }
}
