package com.talrero.portal.portlet.wm_dd.calendar;

import com.ibm.icu.util.Calendar;

import java.util.Date;

/**
 * One day of a calendar row, starting at local midnight of the date it was made from.
 */
public class CalendarDay {

    protected CalendarContext m_context = null;
    protected Date m_day = null;
    protected boolean m_selected = false;
    protected boolean m_outside = false;

    /**
     * This changes the time of the context's shared calendar.
     */
    public CalendarDay(CalendarContext context, Date date) {
        m_context = context;
        Calendar calendar = context.getCalendar();
        calendar.setTime(date);
        // Zero milliseconds into the day means local midnight of the given date, whatever its time
        // of day.
        calendar.set(Calendar.MILLISECONDS_IN_DAY, 0);
        m_day = calendar.getTime();
    }

    /**
     * @return local midnight at the start of this day
     */
    public Date getDay() {
        return m_day;
    }

    /**
     * @return local midnight at the start of the following day
     */
    public Date getNextDay() {
        // Computed through the calendar rather than by adding 24 hours. On a daylight-saving
        // change day the next midnight is 23 or 25 hours later.
        Calendar calendar = m_context.getCalendar();
        calendar.setTime(m_day);
        // add, unlike roll, carries into the next year, e.g. Dec 31 + 1 = Jan 1.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTime();
    }

    public boolean isSelected() {
        return m_selected;
    }

    public void setSelected(boolean selected) {
        m_selected = selected;
    }

    /**
     * @return whether the day lies outside the range the grid stands for (e.g. the days of the
     *         previous and next month shown in a month grid)
     */
    public boolean isOutside() {
        return m_outside;
    }

    public void setOutside(boolean outside) {
        m_outside = outside;
    }
}
