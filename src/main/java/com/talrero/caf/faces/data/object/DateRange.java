/*
 * Turns a stored search range into concrete Date bounds on demand. The setters only record values;
 * each calculate call reads the clock afresh through a new Calendar, so fixed and relative bounds
 * move with time, and a start and end taken by separate calls may straddle a boundary. Open
 * explicit ends come back as the epoch or the largest Date rather than null, so callers can
 * compare without null checks. The FacesContext variants differ only in the locale used, which
 * decides the first day of a week.
 */
package com.talrero.caf.faces.data.object;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.context.FacesContext;

/**
 * A date range for searches, given one of three ways (checked in this order): a fixed range
 * relative to the calendar (today, this week ...), a relative range ("-7d": the last seven days,
 * "+2w": the next two weeks; units m minutes, h hours, d days, w weeks, M months, y years), or
 * explicit start and end dates, each of which may be open. The start is inclusive, the end
 * exclusive.
 */
public class DateRange implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Returned by calculateStart and calculateEnd in place of an unset explicit start or end.
     */
    public static final Date BEGINNING_OF_TIME = new Date(0L);
    public static final Date END_OF_TIME = new Date(Long.MAX_VALUE);

    /**
     * FIXED_NONE disables the fixed range; setFixedRange accepts any int, and a value outside
     * these constants only fails, with IllegalStateException, when a bound is calculated.
     */
    public static final int FIXED_NONE = 0;
    public static final int FIXED_TODAY = 1;
    public static final int FIXED_YESTERDAY = 2;
    public static final int FIXED_THIS_WEEK = 3;
    public static final int FIXED_LAST_WEEK = 4;
    public static final int FIXED_THIS_MONTH = 5;
    public static final int FIXED_LAST_MONTH = 6;
    public static final int FIXED_THIS_YEAR = 7;
    public static final int FIXED_LAST_YEAR = 8;

    /**
     * Groups are the optional sign, the count and the unit letter; the unit is case-sensitive, so
     * "5m" is minutes and "5M" months. Whitespace around the parts is allowed, e.g. " -7 d "
     * matches.
     */
    private static final Pattern RELATIVE = Pattern.compile("^\\s*([+-]?)(\\d+)\\s*([mhdwMy])\\s*$");

    private int m_fixedRange = FIXED_NONE;
    private String m_relativeRange;
    private Date m_start;
    private Date m_end;

    public DateRange()
    {
    }

    public DateRange(Date start, Date end)
    {
        m_start = start;
        m_end = end;
    }

    public int getFixedRange()
    {
        return m_fixedRange;
    }

    public void setFixedRange(int fixedRange)
    {
        m_fixedRange = fixedRange;
    }

    public String getRelativeRange()
    {
        return m_relativeRange;
    }

    public void setRelativeRange(String relativeRange)
    {
        // Blank or null text is stored as given and later treated as no relative range; bad text
        // throws before the field changes, keeping the previous value.
        if (relativeRange != null && !relativeRange.trim().isEmpty() && !RELATIVE.matcher(relativeRange).matches())
            throw new IllegalArgumentException("Not a relative range: " + relativeRange);
        m_relativeRange = relativeRange;
    }

    public Date getStart()
    {
        return m_start;
    }

    public void setStart(Date start)
    {
        m_start = start;
    }

    public Date getEnd()
    {
        return m_end;
    }

    public void setEnd(Date end)
    {
        m_end = end;
    }

    /**
     * True when the range sets no bound at all.
     */
    public boolean isEmpty()
    {
        // Whitespace-only relative text counts as unset, matching the test in calculate.
        return m_fixedRange == FIXED_NONE && (m_relativeRange == null || m_relativeRange.trim().isEmpty())
            && m_start == null && m_end == null;
    }

    public Date calculateStart()
    {
        return calculate(Calendar.getInstance(), true);
    }

    public Date calculateEnd()
    {
        return calculate(Calendar.getInstance(), false);
    }

    /**
     * The start, with weeks beginning on the first day of the week of the user's locale.
     */
    public Date calculateStart(FacesContext facesContext)
    {
        return calculate(calendarFor(facesContext), true);
    }

    public Date calculateEnd(FacesContext facesContext)
    {
        return calculate(calendarFor(facesContext), false);
    }

    private static Calendar calendarFor(FacesContext facesContext)
    {
        Locale locale = null;
        if (facesContext != null && facesContext.getViewRoot() != null)
            locale = facesContext.getViewRoot().getLocale();
        // Falls back to the default locale when there is no context, view root or view locale.
        return locale != null ? Calendar.getInstance(locale) : Calendar.getInstance();
    }

    private Date calculate(Calendar cal, boolean start)
    {
        if (m_fixedRange != FIXED_NONE)
            return fixed(cal, start);
        if (m_relativeRange != null && !m_relativeRange.trim().isEmpty())
            return relative(cal, start);
        if (start)
            return m_start != null ? m_start : BEGINNING_OF_TIME;
        return m_end != null ? m_end : END_OF_TIME;
    }

    private Date fixed(Calendar cal, boolean start)
    {
        // Truncates to midnight first so every fixed bound falls on a day boundary; today and
        // yesterday need nothing more.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        int field;
        int back = 0;
        switch (m_fixedRange)
        {
            case FIXED_TODAY:
                field = Calendar.DAY_OF_MONTH;
                break;
            case FIXED_YESTERDAY:
                field = Calendar.DAY_OF_MONTH;
                back = 1;
                break;
            case FIXED_THIS_WEEK:
                field = Calendar.WEEK_OF_YEAR;
                break;
            case FIXED_LAST_WEEK:
                field = Calendar.WEEK_OF_YEAR;
                back = 1;
                break;
            case FIXED_THIS_MONTH:
                field = Calendar.MONTH;
                break;
            case FIXED_LAST_MONTH:
                field = Calendar.MONTH;
                back = 1;
                break;
            case FIXED_THIS_YEAR:
                field = Calendar.YEAR;
                break;
            case FIXED_LAST_YEAR:
                field = Calendar.YEAR;
                back = 1;
                break;
            default:
                throw new IllegalStateException("Unknown fixed range: " + m_fixedRange);
        }
        // Snaps back to the first day of the unit. Example: last month on 15 March 10:30 becomes 1
        // March 00:00, then 1 February as the start; the end adds one month back to 1 March, which
        // is excluded.
        if (field == Calendar.WEEK_OF_YEAR)
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        else if (field == Calendar.MONTH)
            cal.set(Calendar.DAY_OF_MONTH, 1);
        else if (field == Calendar.YEAR)
            cal.set(Calendar.DAY_OF_YEAR, 1);
        // back is 0 for the current-period ranges, so this add then changes nothing.
        cal.add(field, -back);
        if (!start)
            cal.add(field, 1);
        return cal.getTime();
    }

    private Date relative(Calendar cal, boolean start)
    {
        Matcher m = RELATIVE.matcher(m_relativeRange);
        if (!m.matches())
            throw new IllegalStateException("Not a relative range: " + m_relativeRange);
        // Only an explicit "+" looks forward; no sign reads as past, like "-".
        boolean future = "+".equals(m.group(1));
        // A count too large for an int makes parseInt throw NumberFormatException.
        int amount = Integer.parseInt(m.group(2));
        int field;
        switch (m.group(3).charAt(0))
        {
            case 'm': field = Calendar.MINUTE; break;
            case 'h': field = Calendar.HOUR_OF_DAY; break;
            case 'd': field = Calendar.DAY_OF_MONTH; break;
            case 'w': field = Calendar.WEEK_OF_YEAR; break;
            case 'M': field = Calendar.MONTH; break;
            // Only 'y' reaches the default, since the pattern admits no other letter.
            default: field = Calendar.YEAR;
        }
        // The bound on the near side is now itself. Example with "-7d": start is now minus seven
        // days, end is now; with "+2w" start is now and end is now plus fourteen days. No
        // truncation to midnight is done here.
        if (future == start)
            return cal.getTime();
        cal.add(field, future ? amount : -amount);
        return cal.getTime();
    }
}
