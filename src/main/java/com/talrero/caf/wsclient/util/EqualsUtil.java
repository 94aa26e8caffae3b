package com.talrero.caf.wsclient.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Null-safe equality for equals() implementations.
 */
public final class EqualsUtil
{
    private EqualsUtil()
    {
    }

    public static boolean areEqual(boolean a, boolean b)
    {
        return a == b;
    }

    public static boolean areEqual(char a, char b)
    {
        return a == b;
    }

    public static boolean areEqual(long a, long b)
    {
        return a == b;
    }

    /**
     * Bit comparison: NaN equals NaN, but 0.0f and -0.0f differ.
     */
    public static boolean areEqual(float a, float b)
    {
        return Float.floatToIntBits(a) == Float.floatToIntBits(b);
    }

    public static boolean areEqual(double a, double b)
    {
        return Double.doubleToLongBits(a) == Double.doubleToLongBits(b);
    }

    /**
     * Two nulls are equal; arrays are compared element by element (deeply).
     */
    public static boolean areEqual(Object a, Object b)
    {
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;
        // Nested arrays inside are compared deeply too.
        if (a instanceof Object[] && b instanceof Object[])
            return Arrays.deepEquals((Object[])a, (Object[])b);
        // Primitive arrays of the same type are compared by content; arrays of different types are
        // unequal.
        if (a.getClass().isArray() && a.getClass() == b.getClass())
            return Arrays.deepEquals(new Object[] { a }, new Object[] { b });
        return a.equals(b);
    }

    /**
     * String equality whose running time does not depend on where the strings differ (for
     * secrets such as passwords or tokens).
     */
    public static boolean areEqualWithConstantTiming(String a, String b)
    {
        // Null equals only null. Strings are compared as UTF-8 bytes.
        if (a == null || b == null)
            return a == b;
        return MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
    }
}
