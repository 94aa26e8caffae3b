/*
 * Null-safe emptiness checks; a string holding only spaces counts as not empty.
 */
package com.talrero.core.util;

/**
 * String checks.
 */
public class StringUtils
{
    /**
     * True for null and "".
     */
    public static boolean isEmpty(String value)
    {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value)
    {
        return !isEmpty(value);
    }
}
