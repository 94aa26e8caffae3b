package com.talrero.portal.portlet.wm_dd.calendar;

import com.ibm.icu.util.Calendar;
import com.talrero.portal.PortalException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A block of calendar rows of equal width, from a start day onwards. Days outside the inside range
 * (when one is given) are flagged as outside, e.g. the neighbouring months' days of a month grid.
 * Rows are built on first access.
 */
public class CalendarGrid {

    protected CalendarContext m_context = null;
    protected List<CalendarEntry> m_entries = null;
    protected Date m_start = null;
    protected int m_rowCount = 0;
    protected int m_columnCount = 0;
    protected Date m_insideStart = null;
    protected Date m_insideEnd = null;
    protected List<Date> m_selected = null;
    protected List<CalendarRow> m_rows = null;

    /**
     * @param context       reference to overall calendar context
     * @param entries       all entries that might display in this grid, sorted
     * @param start         first day of the grid
     * @param rows          number of rows
     * @param columns       number of days per row
     * @param insideStart   first day of the inside range, or null for none
     * @param insideEnd     last day of the inside range, or null for none
     */
    public CalendarGrid(CalendarContext context, List<CalendarEntry> entries, Date start, int rows, int columns, Date insideStart, Date insideEnd) {
        m_context = context;
        m_entries = entries;
        m_start = start;
        m_rowCount = rows;
        m_columnCount = columns;
        m_insideStart = insideStart;
        m_insideEnd = insideEnd;
    }

    public int getRowCount() {
        return m_rowCount;
    }

    public int getColumnCount() {
        return m_columnCount;
    }

    /**
     * Rows are built on the first call. An index outside 0..rowCount-1 throws.
     */
    public CalendarRow getRow(int row) throws PortalException {
        if (m_rows == null) {
            m_rows = calculateRows();
        }
        return m_rows.get(row);
    }

    /**
     * Kept, so rows built later get the selection too. Rows already built are updated at once.
     */
    public void setSelected(List<Date> selected) throws PortalException {
        m_selected = selected;
        if (m_rows != null) {
            for (CalendarRow row : m_rows) {
                row.setSelected(selected);
            }
        }
    }

    /**
     * Zero rows gives an empty list.
     */
    protected List<CalendarRow> calculateRows() throws PortalException {
        Calendar calendar = m_context.getCalendar();
        List<CalendarRow> rows = new ArrayList<CalendarRow>(m_rowCount);
        Date rowStart = m_start;
        for (int i = 0; i < m_rowCount; i++) {
            CalendarRow row = new CalendarRow(m_context, m_entries, rowStart, m_columnCount);
            if (m_selected != null) {
                row.setSelected(m_selected);
            }
            // The range is applied only when both bounds are given. Otherwise the rows get no
            // inside range.
            if (m_insideStart != null && m_insideEnd != null) {
                row.setInsideRange(m_insideStart, m_insideEnd);
            }
            rows.add(row);

            // The calendar is shared, and building a row moves it, so its time is set again before
            // each step.
            calendar.setTime(rowStart);
            // Steps by calendar days, not milliseconds, so row starts stay at the same local time
            // across daylight-saving changes. With 7 columns, each row starts a week after the
            // previous one.
            calendar.add(Calendar.DAY_OF_YEAR, m_columnCount);
            rowStart = calendar.getTime();
        }
        return rows;
    }
}
