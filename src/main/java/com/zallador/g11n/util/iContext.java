package com.zallador.g11n.util;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The globalization settings of a user: locale, time zone and the date/time and number formats
 * (preferences replace the locale's patterns). The user's own date and time patterns are kept
 * under the SHORT style.
 */
public class iContext
{
    /** kinds of {@link #getDateFormatInstance(int, int, int)} */
    public static final int DATE = 0;
    public static final int DATE_TIME = 1;
    public static final int TIME = 2;

    private final Locale m_locale;
    private DateFormatContext m_dateFormatContext;
    private NumberFormatContext m_numberFormatContext;
    /**
     * The zone is kept as an ID, and the date context is built with it only when first asked for.
     */
    private String m_timeZoneID = TimeZone.getDefault().getID();

    public iContext(Locale locale)
    {
        m_locale = locale != null ? locale : Locale.getDefault();
    }

    /**
     * A context for a locale given as text: "en_US", "en-US" or "en".
     */
    public iContext(String locale)
    {
        this(parse(locale));
    }

    private static Locale parse(String text)
    {
        if (text == null || text.trim().isEmpty())
            return Locale.getDefault();
        // The limit of 3 keeps the rest in the variant: "de-CH-x_y" gives language "de", country
        // "CH" and variant "x_y".
        String[] parts = text.trim().split("[_-]", 3);
        if (parts.length == 1)
            return new Locale(parts[0]);
        if (parts.length == 2)
            return new Locale(parts[0], parts[1]);
        return new Locale(parts[0], parts[1], parts[2]);
    }

    /**
     * The Java locale; with languageOnly just its language.
     */
    public Locale getJavaLocale(boolean languageOnly)
    {
        // With languageOnly a new locale is built that drops the country and the variant.
        return languageOnly ? new Locale(m_locale.getLanguage()) : m_locale;
    }

    /**
     * The lock means every thread gets the same context, created once with the current zone.
     */
    public synchronized DateFormatContext getDateFormatContext()
    {
        if (m_dateFormatContext == null)
        {
            m_dateFormatContext = new DateFormatContext(m_locale);
            m_dateFormatContext.setTimeZone(TimeZone.getTimeZone(m_timeZoneID));
        }
        return m_dateFormatContext;
    }

    public synchronized NumberFormatContext getNumberFormatContext()
    {
        if (m_numberFormatContext == null)
            m_numberFormatContext = new NumberFormatContext(m_locale);
        return m_numberFormatContext;
    }

    public synchronized void setTimeZone(String timeZoneID)
    {
        // TimeZone.getTimeZone gives GMT for an unknown ID, so an ID such as "No/Such" is stored
        // as "GMT".
        m_timeZoneID = timeZoneID != null ? TimeZone.getTimeZone(timeZoneID).getID() : TimeZone.getDefault().getID();
        // Only formats created after this call use the new zone; formats already handed out keep
        // their old one.
        if (m_dateFormatContext != null)
            m_dateFormatContext.setTimeZone(TimeZone.getTimeZone(m_timeZoneID));
    }

    public String getTimeZoneID()
    {
        return m_timeZoneID;
    }

    public String getDatePattern()
    {
        // The user's own patterns live under the SHORT style.
        return getDateFormatContext().getDatePattern(DateFormat.SHORT);
    }

    public String getTimePattern()
    {
        return getDateFormatContext().getTimePattern(DateFormat.SHORT);
    }

    /**
     * A date-and-time format, both parts in the given style.
     */
    public DateFormat getDateFormatDateTimeInstance(int style)
    {
        return getDateFormatContext().getDateTimeInstance(style, style);
    }

    /**
     * A format of the given kind ({@link #DATE}, {@link #DATE_TIME}, {@link #TIME}) in the given
     * date and time styles.
     */
    public DateFormat getDateFormatInstance(int dateStyle, int timeStyle, int kind)
    {
        // DATE ignores timeStyle and TIME ignores dateStyle.
        switch (kind)
        {
            case DATE:
                return getDateFormatContext().getDateInstance(dateStyle);
            case TIME:
                return getDateFormatContext().getTimeInstance(timeStyle);
            case DATE_TIME:
                return getDateFormatContext().getDateTimeInstance(dateStyle, timeStyle);
            default:
                throw new IllegalArgumentException("Unknown format kind: " + kind);
        }
    }

    @Override
    public String toString()
    {
        return m_locale.toString();
    }
}
