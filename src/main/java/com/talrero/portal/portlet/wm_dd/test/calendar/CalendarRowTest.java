package com.talrero.portal.portlet.wm_dd.test.calendar;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarContext;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarDay;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarEntry;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarRow;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarSlice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import junit.framework.TestCase;

/**
 * Test cases for CalendarRow: a week row starting Monday, January 6, 2020 (a week without
 * daylight-saving changes).
 */
public class CalendarRowTest extends TestCase
{
  /**
   * Days of the row are indexed from 0 = Jan 6, so index i is Jan 6 + i.
   */
  private static final int COLUMNS = 7;
  private static final long HOUR = 3600000L;

  /** Test the days of the row. */
  public void testDays() throws Exception
  {
    CalendarContext ctx = new CalendarContext(Locale.getDefault(), 
        TimeZone.getDefault());
    Calendar calendar = ctx.getCalendar();

    // a start in the middle of the day still gives days starting at midnight
    Date start = new Date(getDate(ctx, 6, 0).getTime() + 10 * HOUR + 30 * 60000L);
    CalendarRow row = new CalendarRow(ctx, new ArrayList<CalendarEntry>(), start, COLUMNS);

    for (int i = 0; i < COLUMNS; i++)
    {
      CalendarDay day = row.getDay(i);
      calendar.setTime(day.getDay());
      assertEquals(0, calendar.get(Calendar.MILLISECONDS_IN_DAY));
      // The row starts at the given date, not at the locale's first day of the week.
      assertEquals(6 + i, calendar.get(Calendar.DAY_OF_MONTH));
      assertFalse(day.isSelected());
      assertFalse(day.isOutside());
    }
    // no entries, no slices
    assertEquals(0, row.getSliceCount());
  }

  /** Test selection, set before and after the days are built. */
  public void testSelected() throws Exception
  {
    CalendarContext ctx = new CalendarContext(Locale.getDefault(), 
        TimeZone.getDefault());

    List<Date> selected = new ArrayList<Date>();
    selected.add(getDate(ctx, 7, 15));
    selected.add(getDate(ctx, 9, 0));

    CalendarRow row = new CalendarRow(ctx, new ArrayList<CalendarEntry>(), getDate(ctx, 6, 0), COLUMNS);
    row.setSelected(selected);
    for (int i = 0; i < COLUMNS; i++)
    {
      // Selection matches by day and ignores the time: the 7th at 15:00 selects index 1, the 9th
      // selects index 3.
      assertEquals("day " + i, i == 1 || i == 3, row.getDay(i).isSelected());
    }

    // an empty selection clears every day
    row.setSelected(null);
    for (int i = 0; i < COLUMNS; i++)
    {
      assertFalse(row.getDay(i).isSelected());
    }

    // a selection made once the days exist applies at once
    selected.clear();
    selected.add(getDate(ctx, 12, 23));
    row.setSelected(selected);
    for (int i = 0; i < COLUMNS; i++)
    {
      assertEquals("day " + i, i == 6, row.getDay(i).isSelected());
    }
  }

  /** Test the inside range; its bounds are inclusive. */
  public void testInsideRange() throws Exception
  {
    CalendarContext ctx = new CalendarContext(Locale.getDefault(), 
        TimeZone.getDefault());

    CalendarRow row = new CalendarRow(ctx, new ArrayList<CalendarEntry>(), getDate(ctx, 6, 0), COLUMNS);
    row.setInsideRange(getDate(ctx, 7, 0), getDate(ctx, 9, 0));
    for (int i = 0; i < COLUMNS; i++)
    {
      // Range 7th–9th, inclusive, puts indexes 1–3 inside.
      assertEquals("day " + i, i < 1 || i > 3, row.getDay(i).isOutside());
    }

    // no range means every day is inside
    row.setInsideRange(null, null);
    for (int i = 0; i < COLUMNS; i++)
    {
      assertFalse(row.getDay(i).isOutside());
    }

    row.setInsideRange(getDate(ctx, 10, 0), getDate(ctx, 20, 0));
    for (int i = 0; i < COLUMNS; i++)
    {
      // A range reaching past the row still marks its covered days: 10th–12th (indexes 4–6) are
      // inside.
      assertEquals("day " + i, i < 4, row.getDay(i).isOutside());
    }
  }

  /** Test the slices built from all-day, partial-day and multi-day entries. */
  public void testSlices() throws Exception
  {
    CalendarContext ctx = new CalendarContext(Locale.getDefault(), 
        TimeZone.getDefault());

    // entries in order of their start
    CalendarEntry before = new CalendarEntry(ctx, getDate(ctx, 1, 8), getDate(ctx, 2, 8), false, "before");
    CalendarEntry partial = new CalendarEntry(ctx, getDate(ctx, 6, 8), getDate(ctx, 6, 9), false, "partial");
    CalendarEntry multi = new CalendarEntry(ctx, getDate(ctx, 7, 9), getDate(ctx, 9, 17), false, "multi");
    // The all-day flag decides the slice, whatever the times: it lands in slice 0 at index 2 (Jan
    // 8).
    CalendarEntry allDay = new CalendarEntry(ctx, getDate(ctx, 8, 0), getDate(ctx, 8, 23), true, "all day");
    CalendarEntry after = new CalendarEntry(ctx, getDate(ctx, 20, 8), getDate(ctx, 20, 9), false, "after");
    List<CalendarEntry> entries = new ArrayList<CalendarEntry>();
    entries.add(before);
    entries.add(partial);
    entries.add(multi);
    entries.add(allDay);
    entries.add(after);

    CalendarRow row = new CalendarRow(ctx, entries, getDate(ctx, 6, 0), COLUMNS);

    // all-day, spacer, partial-day, spacer, multi-day; the entries outside the row are left out
    assertEquals(5, row.getSliceCount());

    CalendarSlice slice = row.getSlice(0);
    for (int i = 0; i < COLUMNS; i++)
    {
      assertEquals(i == 2 ? allDay : null, slice.getEntry(i));
      assertTrue(slice.isCell(i));
    }

    assertTrue(row.getSlice(1).isEmpty());

    slice = row.getSlice(2);
    assertEquals(partial, slice.getEntry(0));
    // Slice times are offsets from midnight: 8 h = 28,800,000 ms.
    assertEquals(8 * HOUR, slice.getStart());
    assertEquals(9 * HOUR, slice.getEnd());
    assertEquals(1, slice.getRowspan(0));
    for (int i = 1; i < COLUMNS; i++)
    {
      assertNull(slice.getEntry(i));
    }

    assertTrue(row.getSlice(3).isEmpty());

    slice = row.getSlice(4);
    assertEquals(multi, slice.getEntry(1));
    // "multi" runs from the 7th to the 9th, so it spans 3 columns from index 1. Indexes 2 and 3
    // are covered, not cells.
    assertEquals(3, slice.getColspan(1));
    assertFalse(slice.isCell(2));
    assertFalse(slice.isCell(3));
    assertTrue(slice.isCell(4));
    assertNull(slice.getEntry(0));
    assertNull(slice.getEntry(4));
  }

  /** Returns the given day of January 2020 at the given hour. */
  private Date getDate(CalendarContext ctx, int dayOfMonth, int hour)
  {
    Calendar calendar = ctx.getCalendar();
    // clear() zeroes all fields, including milliseconds. Otherwise the shared calendar's leftover
    // time would leak into the dates.
    calendar.clear();
    calendar.set(2020, Calendar.JANUARY, dayOfMonth, hour, 0, 0);
    return calendar.getTime();
  }
}
