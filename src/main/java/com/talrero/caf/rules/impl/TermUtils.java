/*
 * Converts and compares loosely typed rule values so that terms can treat booleans, numbers,
 * dates, strings, collections and arrays alike. Both compare and areEqual first ask compareOrNull
 * for a typed ordering: by time, by decimal value, as booleans, or by the natural order of one
 * class. compareOrNull returns null when none of these applies, and only then do the callers fall
 * back to comparing text. The class holds no state, so its methods can be called in any order.
 */
package com.talrero.caf.rules.impl;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Value coercions shared by the term implementations.
 */
public final class TermUtils
{
    /**
     * The private constructor blocks instances, since every member is static.
     */
    private TermUtils()
    {
    }

    public static boolean toBoolean(Object value)
    {
        if (value == null)
            return false;
        if (value instanceof Boolean)
            return ((Boolean)value).booleanValue();
        // Any nonzero number is true, so 0.5 gives true and 0 gives false.
        if (value instanceof Number)
            return ((Number)value).doubleValue() != 0;
        // Any other object is true only when its trimmed text reads "true", ignoring case.
        return Boolean.parseBoolean(value.toString().trim());
    }

    public static boolean isEmpty(Object value)
    {
        if (value == null)
            return true;
        // A string of only whitespace counts as empty.
        if (value instanceof String)
            return ((String)value).trim().isEmpty();
        if (value instanceof Collection)
            return ((Collection<?>)value).isEmpty();
        if (value.getClass().isArray())
            return Array.getLength(value) == 0;
        // Any other non-null value is not empty, including the number 0 and false.
        return false;
    }

    /**
     * Multi-valued values (collections, arrays) as a list; null for single values.
     */
    public static List<Object> asList(Object value)
    {
        // A collection is copied into a new ArrayList, so changes to the result do not reach the
        // source.
        if (value instanceof Collection)
            return new ArrayList<Object>((Collection<?>)value);
        if (value != null && value.getClass().isArray())
        {
            // An object array is wrapped by Arrays.asList, which shares the array and has a fixed
            // size.
            if (value instanceof Object[])
                return Arrays.asList((Object[])value);
            // A primitive array such as int[] is boxed element by element through reflection.
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < Array.getLength(value); i++)
                list.add(Array.get(value, i));
            return list;
        }
        return null;
    }

    public static boolean areEqual(Object a, Object b)
    {
        // Null equals only null.
        if (a == null || b == null)
            return a == b;
        if (a.equals(b))
            return true;
        // Values of different classes can still be equal by typed comparison. For example, Integer
        // 5 and String "5.0" get no time because one side is a String, but both parse to decimals
        // that compare as 0.
        Integer cmp = compareOrNull(a, b);
        if (cmp != null)
            return cmp.intValue() == 0;
        // The last resort is equal text.
        return a.toString().equals(b.toString());
    }

    /**
     * Orders two values: numbers numerically, dates by time, strings that hold numbers or
     * booleans after conversion, other comparables of one type naturally, the rest as text.
     */
    public static int compare(Object a, Object b)
    {
        // Null sorts before any non-null value and is equal to another null.
        if (a == null)
            return b == null ? 0 : -1;
        if (b == null)
            return 1;
        Integer cmp = compareOrNull(a, b);
        if (cmp != null)
            return cmp.intValue();
        // The fallback is the case-sensitive lexical order of toString.
        return a.toString().compareTo(b.toString());
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static Integer compareOrNull(Object a, Object b)
    {
        Long ta = toTime(a);
        Long tb = toTime(b);
        // Ordering by time needs a Date or Calendar on at least one side; the other side may be a
        // Number read as epoch milliseconds. Two plain Numbers are left to the decimal step, which
        // keeps fractions: 1.2 and 1.7 both have time 1.
        if (ta != null && tb != null && (isTemporal(a) || isTemporal(b)))
            return Integer.valueOf(ta.compareTo(tb));
        BigDecimal na = toNumber(a);
        BigDecimal nb = toNumber(b);
        // Decimal ordering needs a Number on one side or numeric text on both. So "10" against "9"
        // compares as 10 > 9, not by text, where "10" sorts first.
        if (na != null && nb != null && (a instanceof Number || b instanceof Number
            || (a instanceof String && b instanceof String)))
            return Integer.valueOf(na.compareTo(nb));
        if (a instanceof Boolean || b instanceof Boolean)
        {
            // When either side is a Boolean, both are converted by toBoolean. So "yes" equals
            // false, and false orders before true.
            return Integer.valueOf(Boolean.valueOf(toBoolean(a)).compareTo(Boolean.valueOf(toBoolean(b))));
        }
        // Natural order is used only when b is an instance of a's class, so compareTo never gets
        // an argument of another class.
        if (a instanceof Comparable && a.getClass().isInstance(b))
            return Integer.valueOf(((Comparable)a).compareTo(b));
        return null;
    }

    private static boolean isTemporal(Object o)
    {
        return o instanceof Date || o instanceof Calendar;
    }

    private static Long toTime(Object o)
    {
        if (o instanceof Date)
            return Long.valueOf(((Date)o).getTime());
        if (o instanceof Calendar)
            return Long.valueOf(((Calendar)o).getTimeInMillis());
        // Numbers are cut to whole milliseconds, so 1.9 gives 1.
        if (o instanceof Number)
            return Long.valueOf(((Number)o).longValue());
        return null;
    }

    private static BigDecimal toNumber(Object o)
    {
        if (o instanceof Number)
        {
            try
            {
                // Going through toString keeps a Double's short decimal, so 0.1 stays 0.1. For NaN
                // or infinity the constructor throws, and the catch turns them into null.
                return new BigDecimal(o.toString());
            }
            catch (NumberFormatException e)
            {
                double d = ((Number)o).doubleValue();
                return Double.isNaN(d) || Double.isInfinite(d) ? null : BigDecimal.valueOf(d);
            }
        }
        if (o instanceof String)
        {
            try
            {
                // Strings are trimmed, so " 42 " parses. Unparseable text gives null rather than
                // an exception.
                return new BigDecimal(((String)o).trim());
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        return null;
    }
}
