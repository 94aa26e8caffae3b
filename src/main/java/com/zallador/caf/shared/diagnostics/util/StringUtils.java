package com.zallador.caf.shared.diagnostics.util;

/**
 * String checks for diagnostics code.
 */
public class StringUtils
{
    /**
     * True when the value holds something other than whitespace.
     */
    public static boolean notEmpty(String value)
    {
        // Null gives false rather than an exception, and "  " counts as empty.
        return value != null && !value.trim().isEmpty();
    }
}
