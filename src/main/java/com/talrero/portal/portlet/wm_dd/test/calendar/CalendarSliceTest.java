/*
 * Exercises CalendarSlice's row bookkeeping through one long scenario on a ten-row slice. Entries
 * are placed with default, row-spanning and column-spanning sizes, then rows are overwritten one
 * by one with a null entry and span 0. After every step a loop rechecks isCell, getRowspan and
 * getColspan for all ten rows, skipping the rows already changed, so each step also proves that
 * the untouched rows kept their defaults. Each step builds on the state left by the one before, so
 * their order matters.
 */
package com.talrero.portal.portlet.wm_dd.test.calendar;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarContext;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarEntry;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarSlice;

import java.util.Date;
import java.util.Locale;

import junit.framework.TestCase;

public class CalendarSliceTest extends TestCase
{
    public void testAddEntry()
    throws Exception
    {
        CalendarContext        ctx       = new CalendarContext(Locale.getDefault(), TimeZone.getDefault());
        Calendar               calendar  = ctx.getCalendar();
        Date                   today, laterToday;
        CalendarSlice          slice;
        CalendarEntry          e1;

        // Derives 08:00 today: zeroing MILLISECONDS_IN_DAY moves the calendar to local midnight,
        // and re-setting the millis from the calendar's own value makes it recompute its fields
        // from that midnight before HOUR_OF_DAY is changed.
        calendar.setTime(new Date());
        calendar.set(Calendar.MILLISECONDS_IN_DAY, 0);
        calendar.setTimeInMillis(calendar.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        today = calendar.getTime(); 
        // One hour later: 60 * 60 * 1000 = 3,600,000 ms after today.
        laterToday = new Date(today.getTime() + 60 * 60 * 1000);

        // A fresh slice of 10 rows holds no entry, and every row starts as its own cell with row
        // and column span 1.
        slice = new CalendarSlice(ctx, 10);
        assertTrue(slice.isEmpty());

        for (int i=0; i<10; i++) {
            assertTrue(slice.isCell(i));
            assertEquals(1, slice.getRowspan(i));
            assertEquals(1, slice.getColspan(i));
        }

        // The same entry, with an empty body, is reused for every non-null add below.
        e1 = new CalendarEntry(ctx, today, laterToday, false, ""); 
        
        /* add at head */
        slice.addEntry(e1, 0);
        assertFalse(slice.isEmpty());
        // A plain addEntry(entry, row) stores the entry without changing any row's spans.
        assertEquals(e1, slice.getEntry(0));
        for (int i=0; i<10; i++) {
            assertTrue(slice.isCell(i));
            assertEquals(1, slice.getRowspan(i));
            assertEquals(1, slice.getColspan(i));
        }

        /* add at row 1 */
        slice.addEntry(e1, 1);
        assertFalse(slice.isEmpty());
        assertEquals(e1, slice.getEntry(1));
        for (int i=0; i<10; i++) {
            assertTrue(slice.isCell(i));
            assertEquals(1, slice.getRowspan(i));
            assertEquals(1, slice.getColspan(i));
        }

        /* add at row 2 rowspan 2 */
        slice.addEntry(e1, 2, 2);
        // The rowspan of 2 shows only on row 2 itself; row 3 still reports being a cell with
        // rowspan 1, so a rowspan does not hide the row below.
        assertFalse(slice.isEmpty());
        assertEquals(e1, slice.getEntry(2));
        for (int i=0; i<10; i++) {
            assertTrue(slice.isCell(i));
            if (i!=2) {
                assertEquals(1, slice.getRowspan(i));
            }
            assertEquals(1, slice.getColspan(i));
        }
        assertEquals(2, slice.getRowspan(2));
        
        /* add at row 3 colspan 2 */
        slice.addEntry(e1, 3, 1, 2);
        // Unlike the rowspan, colspan 2 at row 3 takes over row 4: row 4 stops being a cell and
        // returns no entry, which is why row 4 is left out of every later default check.
        assertFalse(slice.isEmpty());
        assertEquals(e1, slice.getEntry(3));
        assertNull  (slice.getEntry(4));
        for (int i=0; i<10; i++) {
            if (i!=4) {
                assertTrue(slice.isCell(i));
            }
            if (i!=2 && i!=4) {
                assertEquals(1, slice.getRowspan(i));
            }
            if (i!=3 && i!=4) {
                assertEquals(1, slice.getColspan(i));
            }
        }
        assertFalse(slice.isCell(4));
        assertEquals(2, slice.getColspan(3));

        /* add a null at 5 - should replace the 1 */
        slice.addEntry(null, 5, 0);
        // A null entry with span 0 turns the row off: row 5 is no longer a cell and reports
        // rowspan 0, yet the slice stays non-empty because other rows still hold e1.
        assertFalse(slice.isEmpty());
        assertNull(slice.getEntry(5));
        for (int i=0; i<10; i++) {
            if (i!=4 && i!=5) {
                assertTrue(slice.isCell(i));
            }
            if (i!=2 && i!=4 && i!=5) {
                assertEquals(1, slice.getRowspan(i));
            }
            if (i!=3 && i!=4 && i!=5) {
                assertEquals(1, slice.getColspan(i));
            }
        }
        assertFalse(slice.isCell(5)); 
        assertEquals(0, slice.getRowspan(5));
        
        /* add a null at 0 - should replace the 1 */
        slice.addEntry(null, 0, 0);
        assertFalse(slice.isEmpty());
        assertNull(slice.getEntry(0));
        for (int i=0; i<10; i++) {
            if (i!=0 && i!=4 && i!=5) {
                assertTrue(slice.isCell(i));
            }
            if (i!=0 && i!=2 && i!=4 && i!=5) {
                assertEquals(1, slice.getRowspan(i));
            }
            if (i!=0 && i!=3 && i!=4 && i!=5) {
                assertEquals(1, slice.getColspan(i));
            }
        }
        assertFalse(slice.isCell(0)); 
        assertEquals(0, slice.getRowspan(0));

        /* add a null at 1 - should replace the 1 */
        slice.addEntry(null, 1, 0);
        assertFalse(slice.isEmpty());
        assertNull(slice.getEntry(1));
        for (int i=0; i<10; i++) {
            if (i!=0 && i!=1 && i!=4 && i!=5) {
                assertTrue(slice.isCell(i));
            }
            if (i!=0 && i!=1 && i!=2 && i!=4 && i!=5) {
                assertEquals(1, slice.getRowspan(i));
            }
            if (i!=0 && i!=1 && i!=3 && i!=4 && i!=5) {
                assertEquals(1, slice.getColspan(i));
            }
        }
        assertFalse(slice.isCell(1)); 
        assertEquals(0, slice.getRowspan(1));
        
        /* add a null at 2 - should replace the 2 rowspan 2 */
        slice.addEntry(null, 2, 0);
        assertFalse(slice.isEmpty());
        assertNull(slice.getEntry(2));
        for (int i=0; i<10; i++) {
            // Clearing row 2 drops its rowspan of 2 without touching row 3, which still passes the
            // cell and rowspan checks; only row 3's colspan is skipped because it still holds the
            // colspan-2 entry.
            if (i!=0 && i!=1 && i!=2 && i!=4 && i!=5) {
                assertTrue(slice.isCell(i));
            }
            if (i!=0 && i!=1 && i!=2 && i!=4 && i!=5) {
                assertEquals(1, slice.getRowspan(i));
            }
            if (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5) {
                assertEquals(1, slice.getColspan(i));
            }
        }
        assertFalse(slice.isCell(2));
        assertEquals(0, slice.getRowspan(2));
        
        /* add a null at 3 */
        slice.addEntry(null, 3, 0);
        // Row 3 held the last remaining entry, so clearing it makes isEmpty true.
        assertTrue(slice.isEmpty());
        assertNull(slice.getEntry(3));
        for (int i=0; i<10; i++) {
            if (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5) {
                assertTrue(slice.isCell(i));
            }
            if (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5) {
                assertEquals(1, slice.getRowspan(i));
            }
            if (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5) {
                assertEquals(1, slice.getColspan(i));
            }
        }
        assertFalse(slice.isCell(3));
        assertEquals(0, slice.getRowspan(3));
        
        /* add a null at 4 */
        slice.addEntry(null, 4, 0);
        // Row 4 was already taken over by row 3's colspan; nulling it keeps the slice empty and
        // leaves row 4 with rowspan 0.
        assertTrue(slice.isEmpty());
        assertNull(slice.getEntry(4));
        for (int i=0; i<10; i++) {
            if (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5) {
                assertTrue(slice.isCell(i));
            }
            if (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5) {
                assertEquals(1, slice.getRowspan(i));
            }
            if (i!=0 && i!=1 && i!=2 && i!=3 && i!=4 && i!=5) {
                assertEquals(1, slice.getColspan(i));
            }
        }
        assertFalse(slice.isCell(4));
        assertEquals(0, slice.getRowspan(4));
    }
}
