/*
 * Accumulates a hash code field by field: each hash(seed, value) multiplies the running result by
 * 37 and adds the value's contribution, so the order of fields matters. For example, hash(SEED,
 * true) = 37 * 23 + 1 = 852, and folding an int 5 into that gives 37 * 852 + 5 = 31529. Int
 * overflow simply wraps.
 */
package com.talrero.caf.wsclient.util;

import java.lang.reflect.Array;

/**
 * Builds hashCode() values field by field: start with {@link #SEED} and fold in each field with
 * hash(result, field).
 */
public final class HashCodeUtil
{
    public static final int SEED = 23;

    private static final int ODD_PRIME = 37;

    private HashCodeUtil()
    {
    }

    private static int first(int seed)
    {
        return ODD_PRIME * seed;
    }

    public static int hash(int seed, boolean value)
    {
        return first(seed) + (value ? 1 : 0);
    }

    public static int hash(int seed, char value)
    {
        return first(seed) + value;
    }

    public static int hash(int seed, int value)
    {
        return first(seed) + value;
    }

    public static int hash(int seed, long value)
    {
        // Folds the high 32 bits into the low ones, so the value 1L << 32 contributes 1.
        return first(seed) + (int)(value ^ (value >>> 32));
    }

    public static int hash(int seed, float value)
    {
        // Floats and doubles hash their bit patterns, so 0.0 and -0.0 hash differently and NaN
        // hashes consistently.
        return hash(seed, Float.floatToIntBits(value));
    }

    public static int hash(int seed, double value)
    {
        return hash(seed, Double.doubleToLongBits(value));
    }

    /**
     * Null adds 0; arrays add each element in turn.
     */
    public static int hash(int seed, Object value)
    {
        // Null adds one step with 0; an array folds in each element through this same method,
        // recursing into nested arrays, so an empty array returns the seed unchanged.
        int result = seed;
        if (value == null)
            result = hash(result, 0);
        else if (!value.getClass().isArray())
            result = hash(result, value.hashCode());
        else
        {
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++)
                result = hash(result, Array.get(value, i));
        }
        return result;
    }
}
