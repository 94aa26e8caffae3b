package com.talrero.caf.common;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

/**
 * Null-safe equality tests.
 */
public class EqualsUtil {

    public static boolean areEqual(boolean a, boolean b) {
        return a == b;
    }

    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Compares two strings in a time that does not depend on where they differ, for secrets
     * such as password hashes; null equals only null.
     */
    public static boolean areEqualWithConstantTiming(String a, String b) {
        if (a == null || b == null)
            return a == b;
        // Distinct strings always give distinct UTF-8 byte arrays; isEqual's running time does not
        // depend on the position of the first difference.
        return MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
    }
}
