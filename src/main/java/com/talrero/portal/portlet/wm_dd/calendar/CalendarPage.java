package com.talrero.portal.portlet.wm_dd.calendar;

import com.ibm.icu.util.Calendar;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.portlet.IPortletURL;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What one calendar portlet page shows: pageSize units (day, week, month or year) from a start
 * date, laid out as grids. Day and week pages are rows of up to seven days from the start date,
 * at most MAX_GRID_ROWS rows per grid; month and year pages have one week-aligned grid per month.
 * The previous and next links are only offered while entries lie before or after the page.
 */
public class CalendarPage {

    /** Rows of a day or week grid before the next grid begins. */
    protected static final int MAX_GRID_ROWS = 6;
    protected static final int DAYS_PER_ROW = 7;

    protected CalendarContext m_context = null;
    protected List<CalendarEntry> m_entries = null;
    protected Date m_start = null;
    protected Date m_end = null;
    /** End of the days the grids show: pageSize units from the start's midnight, or from the 1st of its month for month and year. */
    protected Date m_gridEnd = null;
    protected int m_pageSize = 1;
    protected String m_unit = null;
    protected List<CalendarGrid> m_grids = null;

    /**
     * @param context   reference to overall calendar context
     * @param entries   entries to show, sorted
     * @param start     first date of the page; null for now
     * @param pageSize  number of units shown; at least one
     * @param unit      "day", "week", "month" or "year"; anything else is taken as "day"
     */
    public CalendarPage(CalendarContext context, List<CalendarEntry> entries, Date start, int pageSize, String unit) throws PortalException {
        m_context = context;
        m_entries = entries;
        // A null start means now, including its time of day.
        m_start = start != null ? start : new Date();
        // A page size below 1 is raised to 1.
        m_pageSize = Math.max(1, pageSize);
        // m_unit must be set before addUnits is called, since addUnits reads it.
        m_unit = CalendarTools.UNIT_WEEK.equals(unit) || CalendarTools.UNIT_MONTH.equals(unit) || CalendarTools.UNIT_YEAR.equals(unit) ? unit : CalendarTools.UNIT_DAY;
        // m_end keeps the start's time of day and becomes the next page's start. For example, Jan
        // 6 10:30, two weeks, gives Jan 20 10:30.
        m_end = addUnits(m_start, m_pageSize);
        Calendar calendar = m_context.getCalendar();
        calendar.setTime(m_start);
        // Month and year pages count whole months. For example, a two-month page starting Jan 15
        // gives a grid end of Mar 1, midnight.
        if (CalendarTools.UNIT_MONTH.equals(m_unit) || CalendarTools.UNIT_YEAR.equals(m_unit)) calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MILLISECONDS_IN_DAY, 0);
        m_gridEnd = addUnits(calendar.getTime(), m_pageSize);
        m_grids = CalendarTools.UNIT_MONTH.equals(m_unit) || CalendarTools.UNIT_YEAR.equals(m_unit) ? calculateMonthGrids() : calculateDayGrids();
    }

    public int getGridCount() {
        return m_grids.size();
    }

    public CalendarGrid getGrid(int grid) {
        return m_grids.get(grid);
    }

    public void setSelected(List<Date> selected) throws PortalException {
        for (CalendarGrid grid : m_grids) {
            grid.setSelected(selected);
        }
    }

    /**
     * @return the URL of the preceding page, or "" when no entry starts before this page
     */
    public String getPrevUrl(IPortletURL url, String startName, String pageSizeName, String unitName) throws PortalException {
        // Any entry starting earlier than m_start counts, even earlier the same day.
        for (CalendarEntry entry : m_entries) {
            if (entry.getStart() != null && entry.getStart().before(m_start)) {
                return createUrl(url, addUnits(m_start, -m_pageSize), startName, pageSizeName, unitName);
            }
        }
        return "";
    }

    /**
     * @return the URL of the following page, or "" when no entry starts after this page
     */
    public String getNextUrl(IPortletURL url, String startName, String pageSizeName, String unitName) throws PortalException {
        for (CalendarEntry entry : m_entries) {
            // Measured against m_gridEnd, not m_end, so entries later on the page's last day or
            // month do not offer a next page.
            if (entry.getStart() != null && !entry.getStart().before(m_gridEnd)) {
                return createUrl(url, m_end, startName, pageSizeName, unitName);
            }
        }
        return "";
    }

    protected String createUrl(IPortletURL url, Date start, String startName, String pageSizeName, String unitName) throws PortalException {
        // encoded, since the ISO date holds ':' and '+'
        url.setParameter(startName, CalendarTools.formatISO8601(m_context, start), true);
        url.setParameter(pageSizeName, String.valueOf(m_pageSize), true);
        url.setParameter(unitName, m_unit, true);
        // The parameters stay set on the given url, so a later call on the same object overwrites
        // them.
        return url.toString();
    }

    /**
     * Adding months pins the day of the month to the target month's length, e.g. Jan 31, 2020 + 1
     * month = Feb 29, 2020.
     */
    protected Date addUnits(Date date, int amount) {
        int field;
        if (CalendarTools.UNIT_WEEK.equals(m_unit)) field = Calendar.WEEK_OF_YEAR;
        else if (CalendarTools.UNIT_MONTH.equals(m_unit)) field = Calendar.MONTH;
        else if (CalendarTools.UNIT_YEAR.equals(m_unit)) field = Calendar.YEAR;
        else field = Calendar.DAY_OF_YEAR;
        Calendar calendar = m_context.getCalendar();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /**
     * Day and week pages: the page's days in rows of up to seven, split into grids of at most
     * MAX_GRID_ROWS rows; days after the page's last day are flagged as outside.
     */
    protected List<CalendarGrid> calculateDayGrids() {
        Calendar calendar = m_context.getCalendar();
        calendar.setTime(m_start);
        calendar.set(Calendar.MILLISECONDS_IN_DAY, 0);
        Date firstDay = calendar.getTime();
        // A week unit is seven days. For example, 2 weeks = 14 days in 2 rows of 7, and 3 days = 1
        // row of 3 columns.
        int totalDays = CalendarTools.UNIT_WEEK.equals(m_unit) ? m_pageSize * DAYS_PER_ROW : m_pageSize;
        // lastDay is midnight of the final page day, an inclusive bound for the inside range.
        calendar.add(Calendar.DAY_OF_YEAR, totalDays - 1);
        Date lastDay = calendar.getTime();

        int columns = Math.min(totalDays, DAYS_PER_ROW);
        // Rounds up: 10 days give 2 rows of 7, and the 4 cells after lastDay are flagged outside.
        int totalRows = (totalDays + columns - 1) / columns;
        List<CalendarGrid> grids = new ArrayList<CalendarGrid>((totalRows + MAX_GRID_ROWS - 1) / MAX_GRID_ROWS);
        Date gridStart = firstDay;
        // For example, 8 week rows give one grid of 6 rows and one of 2.
        for (int row = 0; row < totalRows; row += MAX_GRID_ROWS) {
            int rows = Math.min(MAX_GRID_ROWS, totalRows - row);
            grids.add(new CalendarGrid(m_context, m_entries, gridStart, rows, columns, firstDay, lastDay));
            calendar.setTime(gridStart);
            // The next grid starts right after the previous grid's last cell.
            calendar.add(Calendar.DAY_OF_YEAR, rows * columns);
            gridStart = calendar.getTime();
        }
        return grids;
    }

    /**
     * Month and year pages: one grid per month, starting with the month of the start date. Each
     * grid runs from the first day of the week holding the 1st to the end of the week holding the
     * month's last day; the other months' days are flagged as outside.
     */
    protected List<CalendarGrid> calculateMonthGrids() {
        // A year unit is 12 month grids.
        int months = CalendarTools.UNIT_YEAR.equals(m_unit) ? m_pageSize * 12 : m_pageSize;
        List<CalendarGrid> grids = new ArrayList<CalendarGrid>(months);
        Calendar calendar = m_context.getCalendar();
        calendar.setTime(m_start);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MILLISECONDS_IN_DAY, 0);
        Date monthStart = calendar.getTime();
        for (int i = 0; i < months; i++) {
            calendar.setTime(monthStart);
            calendar.add(Calendar.MONTH, 1);
            Date nextMonthStart = calendar.getTime();
            // monthEnd is midnight of the month's last day, an inclusive bound for the inside
            // range.
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            Date monthEnd = calendar.getTime();

            calendar.setTime(monthStart);
            // Days from the first day of the week back to the 1st. Adding 7 keeps the value
            // non-negative. For example, with weeks starting Monday, Wed Jan 1, 2020 gives (4 - 2
            // + 7) % 7 = 2, so the grid starts Mon Dec 30.
            int lead = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + DAYS_PER_ROW) % DAYS_PER_ROW;
            calendar.add(Calendar.DAY_OF_YEAR, -lead);
            Date gridStart = calendar.getTime();
            // fieldDifference also moves the calendar forward. The next pass sets its time again.
            // Jan 2020: 2 lead days + 31 = 33 days.
            int days = calendar.fieldDifference(nextMonthStart, Calendar.DAY_OF_YEAR);
            // Rounds up: 33 days give 5 rows, ending Sun Feb 2. The trailing February days are
            // outside.
            int rows = (days + DAYS_PER_ROW - 1) / DAYS_PER_ROW;

            grids.add(new CalendarGrid(m_context, m_entries, gridStart, rows, DAYS_PER_ROW, monthStart, monthEnd));
            monthStart = nextMonthStart;
        }
        return grids;
    }
}
