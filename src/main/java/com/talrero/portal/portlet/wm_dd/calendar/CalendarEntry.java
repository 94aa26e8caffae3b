package com.talrero.portal.portlet.wm_dd.calendar;

import com.talrero.portal.PortalException;

import java.util.Date;

/**
 * One calendar entry: a start, an optional end, an all-day flag, body text and an optional custom
 * style. Entries sort by start, then by end, where a missing end counts as the start.
 */
public class CalendarEntry implements Comparable<CalendarEntry> {

    protected CalendarContext m_context = null;
    protected Date m_start = null;
    protected Date m_end = null;
    protected boolean m_allDay = false;
    protected String m_body = null;
    protected String m_style = null;
    protected String m_header = null;

    public CalendarEntry(CalendarContext context, Date start, Date end, boolean allDay, String body) {
        this(context, start, end, allDay, body, null);
    }

    public CalendarEntry(CalendarContext context, Date start, Date end, boolean allDay, String body, String style) {
        m_context = context;
        m_start = start;
        m_end = end;
        m_allDay = allDay;
        m_body = body;
        m_style = style;
    }

    public Date getStart() {
        return m_start;
    }

    /**
     * @return the end, or null when the entry has none
     */
    public Date getEnd() {
        return m_end;
    }

    public boolean isAllDay() {
        return m_allDay;
    }

    /**
     * @return the body text, never null
     */
    public String getBody() {
        return m_body != null ? m_body : "";
    }

    /**
     * @return the custom style, never null
     */
    public String getStyle() {
        return m_style != null ? m_style : "";
    }

    /**
     * The localized time of the entry ("calendar.entry.header"), or its time range when it has a
     * different end ("calendar.entry.header.range"); empty for all-day entries.
     */
    public String getHeader() throws PortalException {
        // Computed once and cached, including the empty header of all-day entries.
        if (m_header == null) {
            if (m_allDay) {
                m_header = "";
            }
            else if (m_end != null && !m_end.equals(m_start)) {
                // An end equal to the start counts as no end and gives the single-time header.
                m_header = CalendarTools.localizeMessage(m_context.getLocale(), "calendar.entry.header.range", new Object[] { m_start, m_end });
            }
            else {
                m_header = CalendarTools.localizeMessage(m_context.getLocale(), "calendar.entry.header", new Object[] { m_start });
            }
        }
        return m_header;
    }

    /**
     * @return whether the entry starts within the given day
     */
    public boolean startsOn(CalendarDay day) {
        return isWithin(m_start, day);
    }

    /**
     * @return whether the entry ends within the given day; an entry without end ends where it
     *         starts
     */
    public boolean endsOn(CalendarDay day) {
        return isWithin(getEffectiveEnd(), day);
    }

    /**
     * Calls day.getNextDay, which moves the context's shared calendar.
     */
    private static boolean isWithin(Date date, CalendarDay day) {
        long t = date.getTime();
        // Half-open day [midnight, next midnight). An entry ending exactly at midnight therefore
        // ends on the following day.
        return day.getDay().getTime() <= t && t < day.getNextDay().getTime();
    }

    private Date getEffectiveEnd() {
        return m_end != null ? m_end : m_start;
    }

    /**
     * A null start throws. Different entries with the same start and effective end compare as 0,
     * so a sorted set would keep only one of them.
     */
    public int compareTo(CalendarEntry other) {
        int result = m_start.compareTo(other.m_start);
        if (result == 0) {
            // Without an end, the start is used: a 9:00 entry with no end sorts before a
            // 9:00–10:00 entry.
            result = getEffectiveEnd().compareTo(other.getEffectiveEnd());
        }
        return result;
    }
}
