/*
 * Keeps one date pattern and one time pattern per style, filled from the JDK formats of the
 * locale, and builds SimpleDateFormat objects from them in the current time zone. Setters replace
 * a pattern only after it has been checked by building a SimpleDateFormat. Each getInstance call
 * returns a new format object.
 */
package com.zallador.g11n.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time patterns of a locale by style (the java.text.DateFormat styles FULL 0, LONG 1,
 * MEDIUM 2 and SHORT 3), which may be replaced by user preferences, and the time zone to format
 * in.
 */
public class DateFormatContext
{
    private final Locale m_locale;
    /**
     * Indexed directly by style, so the valid indexes are 0 to 3.
     */
    private final String[] m_datePatterns = new String[4];
    private final String[] m_timePatterns = new String[4];
    private TimeZone m_timeZone = TimeZone.getDefault();

    public DateFormatContext(Locale locale)
    {
        // A null locale falls back to the JVM default.
        m_locale = locale != null ? locale : Locale.getDefault();
        for (int style = DateFormat.FULL; style <= DateFormat.SHORT; style++)
        {
            m_datePatterns[style] = pattern(DateFormat.getDateInstance(style, m_locale));
            m_timePatterns[style] = pattern(DateFormat.getTimeInstance(style, m_locale));
        }
    }

    private static String pattern(DateFormat format)
    {
        // When the locale's format is not a SimpleDateFormat, null is stored for that style.
        return format instanceof SimpleDateFormat ? ((SimpleDateFormat)format).toPattern() : null;
    }

    private static int check(int style)
    {
        if (style < DateFormat.FULL || style > DateFormat.SHORT)
            throw new IllegalArgumentException("Not a date format style: " + style);
        return style;
    }

    public Locale getLocale()
    {
        return m_locale;
    }

    public String getDatePattern(int style)
    {
        return m_datePatterns[check(style)];
    }

    public void setDatePattern(int style, String pattern)
    {
        // The object is discarded. It is built only so that a bad pattern throws before anything
        // is stored; the style is checked afterwards.
        new SimpleDateFormat(pattern, m_locale);
        m_datePatterns[check(style)] = pattern;
    }

    public String getTimePattern(int style)
    {
        return m_timePatterns[check(style)];
    }

    public void setTimePattern(int style, String pattern)
    {
        new SimpleDateFormat(pattern, m_locale);
        m_timePatterns[check(style)] = pattern;
    }

    public TimeZone getTimeZone()
    {
        return m_timeZone;
    }

    public void setTimeZone(TimeZone timeZone)
    {
        m_timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
    }

    public DateFormat getDateInstance(int style)
    {
        return create(getDatePattern(style));
    }

    public DateFormat getTimeInstance(int style)
    {
        return create(getTimePattern(style));
    }

    public DateFormat getDateTimeInstance(int dateStyle, int timeStyle)
    {
        // The two patterns are joined by one space: "dd.MM.yy" and "HH:mm" give "dd.MM.yy HH:mm".
        return create(getDatePattern(dateStyle) + " " + getTimePattern(timeStyle));
    }

    private DateFormat create(String pattern)
    {
        SimpleDateFormat format = new SimpleDateFormat(pattern, m_locale);
        // The zone is read when the format is built, so a later setTimeZone does not change
        // formats already returned.
        format.setTimeZone(m_timeZone);
        return format;
    }
}
