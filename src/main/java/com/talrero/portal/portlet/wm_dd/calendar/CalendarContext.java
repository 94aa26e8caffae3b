package com.talrero.portal.portlet.wm_dd.calendar;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;

import java.util.Locale;

/**
 * Locale, time zone and the calendar used for date arithmetic by all calendar objects of one
 * rendering. The calendar instance is shared, so callers set its time before each use.
 */
public class CalendarContext {

    protected Locale m_locale = null;
    protected TimeZone m_timeZone = null;
    protected Calendar m_calendar = null;

    public CalendarContext(Locale locale, TimeZone timeZone) {
        m_locale = locale;
        m_timeZone = timeZone;
        // One mutable ICU Calendar per context. Every day, entry, grid and page built on the
        // context moves its time, so they must not be used from several threads at once.
        m_calendar = Calendar.getInstance(timeZone, locale);
    }

    public Locale getLocale() {
        return m_locale;
    }

    public TimeZone getTimeZone() {
        return m_timeZone;
    }

    /**
     * The time zone as a java.util.TimeZone, for the JDK date formats.
     */
    public java.util.TimeZone getJavaTimeZone() {
        // The zone is matched by ID. An ID the JDK does not know yields GMT.
        return java.util.TimeZone.getTimeZone(m_timeZone.getID());
    }

    public Calendar getCalendar() {
        return m_calendar;
    }
}
