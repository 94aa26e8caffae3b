package com.talrero.portal.portlet.wm_dd.calendar;

import com.ibm.icu.util.Calendar;
import com.talrero.portal.PortalException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One row of a calendar grid covering a fixed number of day columns from a start date; slices and
 * days are computed lazily on first access and cached.
 */
public class CalendarRow {

    protected CalendarContext m_context = null;
    protected List<CalendarEntry> m_entries = null;
    protected Date m_start = null;
    protected int m_columnCount = 0;
    protected List<CalendarSlice> m_slices = null;
    protected List<CalendarDay> m_days = null;
    protected List<Date> m_selected = null;
    protected Date m_insideStart = null;
    protected Date m_insideEnd = null;

    /** constructor
     * @param context       reference to overall calendar context
     * @param entries       all entries that might display in this row
     * @param start         initial start date
     * @param columns       number of columns to calculate
     */
    public CalendarRow(CalendarContext context, List<CalendarEntry> entries, Date start, int columns) {
        m_context = context;
        m_entries = entries;
        m_start = start;
        m_columnCount = columns;
    }

    public int getSliceCount() throws PortalException {

        if (m_slices == null) {
            m_slices = calculateSlices(m_entries, m_start, m_columnCount);
        }
        return m_slices.size();
    }

    public CalendarSlice getSlice(int slice) throws PortalException {

        if (m_slices == null) {
            m_slices = calculateSlices(m_entries, m_start, m_columnCount);
        }
        return m_slices.get(slice);
    }

    public CalendarDay getDay(int column) throws PortalException {

        // Selection and inside-range flags set before the days exist are applied here on first
        // build; setters apply them directly once the days exist.
        if (m_days == null) {
            m_days = calculateDays(m_start, m_columnCount);
            if (m_selected != null) {
                calculateSelected(m_days, m_selected);
            }
            if (m_insideStart != null && m_insideEnd != null) {
                calculateInsideRange(m_days, m_insideStart, m_insideEnd);
            }
        }

        return m_days.get(column);
    }

    public void setSelected(List<Date> selected) throws PortalException {

        m_selected = selected;

        if (m_days != null) {
            calculateSelected(m_days, m_selected);
        }
    }

    public void setInsideRange(Date start, Date end) throws PortalException {

        m_insideStart = start;
        m_insideEnd = end;

        if (m_days != null) {
            calculateInsideRange(m_days, m_insideStart, m_insideEnd);
        }
    }

    protected void calculateSelected(List<CalendarDay> days, List<Date> selected) throws PortalException {

        if (selected == null || selected.isEmpty()) {
            for (int i=0; i < days.size(); i++) {
                CalendarDay day = days.get(i);
                day.setSelected(false);
            }
        }
        else {
            for (int i=0; i < days.size(); i++) {
                CalendarDay day = days.get(i);
                // A day is selected when any selected instant lies in [midnight, midnight + 24h);
                // on daylight-saving days that window is an hour off the calendar day.
                long s = day.getDay().getTime();
                long e = s + 86400000L; // one day in ms
                boolean isSelected = false;

                for (int j=0; j < selected.size(); j++) {
                    long d = selected.get(j).getTime();
                    if (s <= d && d < e) {
                        isSelected = true;
                        break;
                    }
                }

                day.setSelected(isSelected);
            }
        }
    }

    protected void calculateInsideRange(List<CalendarDay> days, Date start, Date end) throws PortalException {

        if (start == null || end == null) {
            for (int i=0; i < days.size(); i++) {
                CalendarDay day = days.get(i);
                day.setOutside(false);
            }
        }
        else {
            long s = start.getTime();
            long e = end.getTime();

            for (int i=0; i < days.size(); i++) {
                CalendarDay day = days.get(i);
                long d = day.getDay().getTime();
                // Bounds are inclusive: a day whose midnight equals start or end counts as inside.
                day.setOutside(s > d || e < d);
            }
        }
    }

    /**
     * Builds the display slices for this row, sorting each entry into multi-day, all-day or
     * partial-day lists; firstMS is midnight of the start day and lastMS is midnight columns days
     * later, e.g. 7 columns gives the midnight after the seventh day.
     */
    protected List<CalendarSlice> calculateSlices(List<CalendarEntry> entries, Date start, int columns) throws PortalException {

        // get initial calendar
        Calendar calendar = m_context.getCalendar();

        // prepare two critical timestamps (all times should be based on mids)
        calendar.setTime(start);
        // Clearing the milliseconds-in-day field moves the time to local midnight of the start
        // day.
        calendar.set(Calendar.MILLISECONDS_IN_DAY, 0);
        long firstMS = calendar.getTimeInMillis();

        calendar.setTimeInMillis(firstMS);
        calendar.add(Calendar.DAY_OF_YEAR, columns);
        long lastMS = calendar.getTimeInMillis();

        // prepare slice ordered lists for each major type of entry
        List<CalendarSlice> partialDaySlices = new ArrayList<CalendarSlice>(entries.size());
        List<CalendarSlice> allDaySlices = new ArrayList<CalendarSlice>(entries.size());
        List<CalendarSlice> multiDaySlices = new ArrayList<CalendarSlice>(entries.size());

        // loop through all entries:
        for (int i = 0; i < entries.size(); i++) {

            // get times
            CalendarEntry entry = entries.get(i);
            if (entry.getStart() == null) continue;
            long startMS = entry.getStart().getTime();
            long endMS = entry.getEnd() != null ? entry.getEnd().getTime() : 0;

            // only proceed if entry is included for this row (based on time)
            if (startMS >= lastMS) {
                // Breaking rather than skipping assumes entries are ordered by start time; an
                // unordered list would silently drop later entries that belong in this row.
                break; // exit loop if the entry starts beyond end of this row
            }
            // Kept only when the entry ends at or after the row's first midnight, or, with no end,
            // when it starts inside the row; an end of 0 means "no end date".
            if (!(endMS > 0 && endMS >= firstMS) && !(endMS == 0 && startMS >= firstMS && startMS <= lastMS)) {
                continue; // skip if the entry ends before beginning of row
            }

            // determine the starting and ending columns:
            int startColumn = 0;
            if (startMS > firstMS) {
                calendar.setTimeInMillis(firstMS);
                // Column offset is counted in calendar days from the row's midnight, so
                // daylight-saving changes do not shift it the way dividing by 86400000 would.
                startColumn = calendar.fieldDifference(entry.getStart(), Calendar.DAY_OF_YEAR);
            }
            int endColumn = startColumn;
            if (endMS > 0) {
                // Entries ending at or past the row end are clipped to the last column.
                if (endMS >= lastMS) {
                    endColumn = columns - 1;
                }
                else {
                    calendar.setTimeInMillis(firstMS);
                    endColumn = calendar.fieldDifference(entry.getEnd(), Calendar.DAY_OF_YEAR);
                }
            }

            // entries spanning several columns or reaching outside this row are multi-day
            if (startColumn < endColumn || startMS < firstMS || endMS > lastMS) {
                calculateSlices_addMultiDaySlice(entry, multiDaySlices, startColumn, endColumn, columns);
            }

            // everything else must be single day, so append:
            else {
                if (entry.isAllDay()) {
                    calculateSlices_addAllDaySlice(entry, allDaySlices, startColumn, columns);
                }
                else {
                    calculateSlices_addPartialDaySlice(entry, partialDaySlices, startColumn, columns, startMS, endMS);
                }
            }
        }

        // aggregate and return slices
        return calculateSlices_aggregateSlices(partialDaySlices, allDaySlices, multiDaySlices, columns);
    }

    protected void calculateSlices_addMultiDaySlice(CalendarEntry entry, List<CalendarSlice> slices, int startColumn, int endColumn, int columnCount) throws PortalException {

        CalendarSlice slice = null;
        boolean canSqueezeIn = false;

        // look for slice where this multiday event can squeeze into:
        for (int j = 0; j < slices.size(); j++) {

            slice = slices.get(j);
            canSqueezeIn = true;

            // look down the entire width of the event for a whole size 1xN rectangle of unspanned empty space:
            for (int k = startColumn; k <= endColumn; k++) {
                // Every column in the span must be a free, unmerged single cell; a colspan of 0
                // marks a column already merged into a bar to its left.
                if (slice.getColspan(k) != 1 || slice.getEntry(k) != null) {
                    canSqueezeIn = false;
                    break;
                }
            }

            // when found a suitable slice, prepare and break
            if (canSqueezeIn) {
                slice.addEntry(entry, startColumn, 1, endColumn - startColumn + 1);
                break;
            }
        }

        // when didn't find a slice, construct and append a new one
        if (!canSqueezeIn) {
            slice = new CalendarSlice(m_context, columnCount);
            slice.addEntry(entry, startColumn, 1, endColumn - startColumn + 1);
            slices.add(slice);
        }
    }

    protected void calculateSlices_addAllDaySlice(CalendarEntry entry, List<CalendarSlice> slices, int startColumn, int columnCount) throws PortalException {

        CalendarSlice slice = null;
        boolean canSqueezeIn = false;

        // look for slice where this single day event can squeeze into:
        for (int j = 0; j < slices.size(); j++) {

            slice = slices.get(j);
            canSqueezeIn = slice.getEntry(startColumn) == null;

            // when found a suitable slice, prepare and break
            if (canSqueezeIn) {
                slice.addEntry(entry, startColumn);
                break;
            }
        }

        // when didn't find a slice, construct and append a new one
        if (!canSqueezeIn) {
            slice = new CalendarSlice(m_context, columnCount);
            slice.addEntry(entry, startColumn);
            slices.add(slice);
        }
    }

    protected void calculateSlices_addPartialDaySlice(CalendarEntry entry, List<CalendarSlice> slices, int startColumn, int columnCount, long startMS, long endMS) throws PortalException {

        // first, find relative starting and ending times [ms] for the entry
        long dayMS = getDay(startColumn).getDay().getTime();
        int startTime = (int) (startMS - dayMS);
        // With no end date the end time equals the start time, giving a zero-length band.
        int endTime = (int) (endMS > 0 ? endMS - dayMS : startTime); // does not matter the end time if no end date

        // second, find the associated slice as well as required new slices that will need to be created:
        boolean canSqueezeInStart = false;
        int startSlice = slices.size() > 0 ? slices.size() : 0; // if none found, append at the end
        int startSliceEndTime = endMS > 0 ? endTime : 0;

        // Scans from the last slice upward to find where the start time fits: later-starting
        // slices push the insertion point up, an equal start with a free column is reused, and the
        // first earlier slice stops the scan.
        for (int j = slices.size() - 1; j >= 0; j--) {

            // check if a suitable slice exists that we can squeeze into:
            CalendarSlice slice = slices.get(j);
            if (slice.getStart() > startTime) {
                startSlice = j;
                // A following slice that starts later caps the new slice's end at that start so
                // bands stay non-overlapping.
                startSliceEndTime = endMS > 0 ? slice.getStart() : 0;
            }
            else if (slice.getStart() == startTime) {
                if (slice.getEntry(startColumn) != null) {
                    break;
                }
                startSlice = j;
                canSqueezeInStart = true;
            }
            else {
                if (slice.getEntry(startColumn) == null && slice.getEnd() > startTime) {
                    startSliceEndTime = endMS > 0 ? slice.getEnd() : 0;
                }
                break; // this is the first slice found that we are starting in
            }
        }

        // if no slice is found, make one to use
        CalendarSlice newStartSlice = null;
        if (canSqueezeInStart) {
            newStartSlice = slices.get(startSlice);
            newStartSlice.addEntry(entry, startColumn);
        }
        else {
            newStartSlice = new CalendarSlice(m_context, columnCount, startTime, startSliceEndTime);
            // The entry goes in before the slice is inserted so later index arithmetic sees it at
            // startSlice.
            newStartSlice.addEntry(entry, startColumn); // do this before modifying inbetween slices
            slices.add(startSlice, newStartSlice);
        }

        // now, give the available and defined stopping point, search downwards to find an end slice:
        boolean endBeyondEntry = false;
        boolean canSqueezeInEnd = false;
        int endSlice = startSlice;
        int endSliceStartTime = startTime;
        int endSliceEndTime = endTime;

        // Walks down from the start slice to find where the end time falls: an exact match reuses
        // that slice, otherwise a new end slice is inserted, split off when an existing band runs
        // past the entry's end.
        if (endMS > 0) {
            for (int j = startSlice; j < slices.size(); j++) {

                // iterate down the list of slices, until found the one pass the ending point: first two conditions should be rare
                CalendarSlice slice = slices.get(j);
                if (slice.getStart() >= endTime) {
                    break; // modified start time in previous for loop should avoid getting here
                }
                else {
                    int sliceEndTime = slice.getEnd() > 0 ? slice.getEnd() : slice.getStart();
                    if (sliceEndTime < endTime) {
                        endSlice = j + 1;
                        endSliceStartTime = sliceEndTime;
                        endSliceEndTime = endTime;
                    }
                    else if (sliceEndTime == endTime) {
                        endSlice = j;
                        endSliceStartTime = slice.getStart();
                        canSqueezeInEnd = true;
                        break; // this is same time slice
                    }
                    else if (sliceEndTime > endTime) {
                        endSlice = j + 1;
                        endSliceStartTime = endTime;
                        endSliceEndTime = slice.getEnd();
                        endBeyondEntry = true;
                        break;
                    }
                }
            }
        }
        // end is unbounded, create a new slice that runs to the end of this row
        else {
            if (!canSqueezeInStart || startSliceEndTime != 0) {
                if (startSlice + 1 < slices.size()) {
                    CalendarSlice slice = slices.get(startSlice + 1);
                    endSlice = startSlice + 1;
                    endSliceStartTime = startTime;
                    endSliceEndTime = slice.getStart();
                    endBeyondEntry = true;
                }
            }
        }

        // the span should then be this discovered end row (+1 unless the end lies beyond the entry)
        newStartSlice.setRowspan(startColumn, endSlice - startSlice + (endBeyondEntry ? 0 : 1));

        // the slices inside should have span blocked off
        CalendarSlice newEndSlice = null;
        for (int j = startSlice + 1; j < endSlice; j++) {

            // fill in with null (should naturally push into next rows too)
            CalendarSlice slice = slices.get(j);
            // A null entry with rowspan 0 marks the column as covered by the cell above.
            slice.addEntry(null, startColumn, 0);
        }

        // if an ending slice exists, insert (if needed) and register rowspan of 0 for this range
        if (endSlice > startSlice) {
            if (canSqueezeInEnd) {
                if (startSlice < endSlice) {
                    newEndSlice = slices.get(endSlice);
                    newEndSlice.addEntry(null, startColumn, endBeyondEntry ? 1 : 0);
                }
            }
            else {
                newEndSlice = new CalendarSlice(m_context, columnCount, endSliceStartTime, endSliceEndTime);
                newEndSlice.addEntry(null, startColumn, endBeyondEntry ? 1 : 0);
                slices.add(endSlice, newEndSlice);
            }
        }

        // temporarily stretch existing rows (before the start slice) if ending slice is missing their ends (their span belongs anyway)
        if (!canSqueezeInStart) {
            for (int j = 0; j < startSlice; j++) {
                CalendarSlice slice = slices.get(j);
                for (int k = 0; k < startColumn; k++) {
                    if (slice.getEntry(k) != null
                    && startTime > slice.getStart()) { // ending is within range
                        CalendarSlice s2 = slices.get(j + slice.getRowspan(k) - 1);
                        if (s2.getEnd() > startTime || (s2.getEnd() == 0 && endBeyondEntry)) { // end row is beyond our range
                            slice.incrementRowspan(k);
                            newStartSlice.setRowspan(k, 0);
                        }
                    }
                }
                if (slice.getEnd() > startTime && startTime > slice.getStart()) {
                    slice.setEnd(startTime);
                }
            }
        }

        // same as above, only with the ending time range, which be different
        if (!canSqueezeInEnd) {
            for (int j = 0; j < endSlice; j++) {
                CalendarSlice slice = slices.get(j);
                for (int k = 0; k < startColumn; k++) {
                    if (slice.getEntry(k) != null
                    && endSliceStartTime > slice.getStart()) {
                        CalendarSlice s2 = slices.get(j + slice.getRowspan(k) - 1);
                        if (s2.getEnd() > endSliceStartTime || (s2.getEnd() == 0 && endBeyondEntry)) {
                            slice.incrementRowspan(k);
                            newEndSlice.setRowspan(k, 0);
                        }
                    }
                }
                if (slice.getEnd() > endSliceStartTime && endSliceStartTime > slice.getStart()) {
                    slice.setEnd(endSliceStartTime);
                }
            }
        }

        // third and finally, search all previous slices for ones that have a longer span than what should actually be because of the amount of time we need
        for (int j = 0; j < startSlice; j++) {
            CalendarSlice slice = slices.get(j);
            if (slice.getRowspan(startColumn) > startSlice - j) {
                slice.setRowspan(startColumn, startSlice - j);
            }
        }
    }

    /**
     * Order is all-day slices, a spacer, partial-day slices with spacers where a gap in time
     * exists, another spacer, then multi-day slices.
     */
    protected List<CalendarSlice> calculateSlices_aggregateSlices(List<CalendarSlice> partialDay, List<CalendarSlice> allDay, List<CalendarSlice> multiDay, int columnCount) throws PortalException {

        // construct results list
        List<CalendarSlice> master = new ArrayList<CalendarSlice>(partialDay.size() * 2 + allDay.size() + multiDay.size() + 2);

        // whatever the all day events are, those always come first:
        master.addAll(allDay);

        // if there are any all day events and additionally and non-all day events, then use an empty row to break it up:
        if (!allDay.isEmpty() && (!partialDay.isEmpty() || !multiDay.isEmpty())) {
            master.add(new CalendarSlice(m_context, columnCount));
        }

        // add the first partial day to the master slice (no matter what):
        if (!partialDay.isEmpty()) {
            master.add(partialDay.get(0));
        }

        // add and separate all partial day events that should be cleanly separated:
        for (int i = 1; i < partialDay.size(); i++) {
            CalendarSlice prev = partialDay.get(i - 1);
            CalendarSlice slice = partialDay.get(i);

            // insert empty rows of prev slice end for the current slice start (if there is still time) to ensure it prints in the next row (not with prev)
            if (prev.getEnd() > 0 ? slice.getStart() > prev.getEnd() + 1 : slice.getStart() > prev.getStart()) {
                master.add(new CalendarSlice(m_context, columnCount));
            }
            master.add(slice);
        }

        // odd case; if multi day slices exist and at least one non-all day slice exists, then separate them
        if (!multiDay.isEmpty() && !partialDay.isEmpty()) {
            master.add(new CalendarSlice(m_context, columnCount));
        }

        // if any multi-day events exist, append AFTER the partial day events
        master.addAll(multiDay);

        // and return total list
        return master;
    }

    /**
     * Each step re-derives the next date through the calendar so days advance by calendar day, not
     * by a fixed 24 hours.
     */
    protected List<CalendarDay> calculateDays(Date start, int columnCount) throws PortalException {

        // get initial calendar
        Calendar calendar = m_context.getCalendar();

        // prepare output
        List<CalendarDay> days = new ArrayList<CalendarDay>(columnCount);

        for (int i = 0; i < columnCount; i++) {

            // make the calendar day
            CalendarDay day = new CalendarDay(m_context, start);
            days.add(day);

            // increment day of year
            calendar.setTime(start);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            start = calendar.getTime();
        }

        return days;
    }
}
