/*
 * Models one table row of a calendar grid: for each column it holds an entry with a rowspan and
 * colspan, plus optional start and end times. The column arrays are created on the first write, so
 * earlier reads report an empty cell spanning 1x1. A rowspan of 0 marks a cell covered by a span
 * from a slice above, and a colspan of 0 a cell covered from the left. isCell is true only for
 * cells that begin their own span.
 */
package com.talrero.portal.portlet.wm_dd.calendar;

import com.talrero.portal.PortalException;

public class CalendarSlice {

    protected CalendarContext m_context = null;
    protected int m_columnCount = 0;
    /**
     * Millisecond offsets from the start of the day, as computed by CalendarRow for partial-day
     * slices; there an end of 0 stands for an entry with no end.
     */
    protected int m_start = 0;
    protected int m_end = 0;
    protected int[] m_rowspans = null;
    protected int[] m_colspans = null;
    protected CalendarEntry[] m_entries = null;
    /**
     * Number of non-null entries, kept in step by addEntry so isEmpty needs no scan.
     */
    protected int m_entryCount = 0;

    public CalendarSlice(CalendarContext context, int columns) {
        m_context = context;
        m_columnCount = columns;
    }

    public CalendarSlice(CalendarContext context, int columns, int start, int end) {
        this(context, columns);
        m_start = start;
        m_end = end;
    }

    public boolean isEmpty() throws PortalException {
        return m_entryCount < 1;
    }

    public boolean isCell(int column) throws PortalException {
        return getRowspan(column) > 0 && getColspan(column) > 0;
    }

    public CalendarEntry getEntry(int column) throws PortalException {

        if (m_entries == null) {
            return null;
        }
        return m_entries[column];
    }

    public int getRowspan(int column) throws PortalException {

        if (m_rowspans == null) {
            return 1;
        }
        return m_rowspans[column];
    }

    public int getColspan(int column) throws PortalException {

        if (m_colspans == null) {
            return 1;
        }
        return m_colspans[column];
    }

    public void setRowspan(int column, int rowspan) throws PortalException {

        initializeColumnData();
        m_rowspans[column] = rowspan;
    }

    public void incrementRowspan(int column) throws PortalException {

        initializeColumnData();
        m_rowspans[column]++;
    }

    public void addEntry(CalendarEntry entry, int column) throws PortalException {
        addEntry(entry, column, 1, 1);
    }

    public void addEntry(CalendarEntry entry, int column, int rowspan) throws PortalException {
        addEntry(entry, column, rowspan, 1);
    }

    public void addEntry(CalendarEntry entry, int column, int rowspan, int colspan) throws PortalException {

        initializeColumnData();

        // register data for the cell
        if (m_entries[column] != null) {
            m_entryCount += (entry != null ? 0 : -1);
        }
        else {
            m_entryCount += (entry != null ? 1 : 0);
        }
        m_entries[column] = entry;
        m_rowspans[column] = rowspan;
        m_colspans[column] = colspan;

        // add merged space behind in the number of spans
        for (int i = column + 1; i < column + colspan; i++) {
            m_entries[i] = null;
            m_rowspans[i] = 1;
            m_colspans[i] = 0;
        }
    }

    public int getStart() throws PortalException {
        return m_start;
    }

    public void setStart(int x) throws PortalException {
        m_start = x;
    }

    public int getEnd() throws PortalException {
        return m_end;
    }

    public void setEnd(int x) throws PortalException {
        m_end = x;
    }

    protected void initializeColumnData() throws PortalException {

        // Checking only m_entries is enough because all three arrays are allocated together. Their
        // defaults of 1 match the getters' fallbacks.
        if (m_entries == null) {

            m_rowspans = new int[m_columnCount];
            for (int i = 0; i < m_columnCount; i++) {
                m_rowspans[i] = 1;
            }

            m_colspans = new int[m_columnCount];
            for (int i = 0; i < m_columnCount; i++) {
                m_colspans[i] = 1;
            }

            m_entries = new CalendarEntry[m_columnCount];
        }
    }
}
