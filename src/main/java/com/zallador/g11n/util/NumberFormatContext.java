/*
 * Keeps one DecimalFormat pattern for each of four kinds, filled from the locale's JDK number
 * formats. getInstance builds a new format from the current pattern on every call. setPattern
 * checks a pattern by building a DecimalFormat before storing it.
 */
package com.zallador.g11n.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number patterns of a locale, which may be replaced by user preferences: 0 number, 1 currency,
 * 2 percent, 3 integer.
 */
public class NumberFormatContext
{
    public static final int NUMBER = 0;
    public static final int CURRENCY = 1;
    public static final int PERCENT = 2;
    public static final int INTEGER = 3;

    private final Locale m_locale;
    private final String[] m_patterns = new String[4];

    public NumberFormatContext(Locale locale)
    {
        m_locale = locale != null ? locale : Locale.getDefault();
        m_patterns[NUMBER] = pattern(NumberFormat.getNumberInstance(m_locale));
        m_patterns[CURRENCY] = pattern(NumberFormat.getCurrencyInstance(m_locale));
        m_patterns[PERCENT] = pattern(NumberFormat.getPercentInstance(m_locale));
        m_patterns[INTEGER] = pattern(NumberFormat.getIntegerInstance(m_locale));
    }

    /**
     * A new context holding the locale's own patterns.
     */
    public static NumberFormatContext getNumberFormatContext(Locale locale)
    {
        return new NumberFormatContext(locale);
    }

    private static String pattern(NumberFormat format)
    {
        // Instances that are not DecimalFormat give a null pattern.
        return format instanceof DecimalFormat ? ((DecimalFormat)format).toPattern() : null;
    }

    private static int check(int kind)
    {
        if (kind < NUMBER || kind > INTEGER)
            throw new IllegalArgumentException("Not a number format kind: " + kind);
        return kind;
    }

    public String getPattern(int kind)
    {
        return m_patterns[check(kind)];
    }

    public void setPattern(int kind, String pattern)
    {
        // The object is discarded; it is built only so that a bad pattern throws
        // IllegalArgumentException before it is stored.
        new DecimalFormat(pattern);
        m_patterns[check(kind)] = pattern;
    }

    public NumberFormat getInstance(int kind)
    {
        // Starts from the locale's number format so its symbols follow the locale. applyPattern
        // then sets the stored kind's pattern.
        DecimalFormat format = (DecimalFormat)NumberFormat.getNumberInstance(m_locale);
        format.applyPattern(getPattern(kind));
        return format;
    }
}
