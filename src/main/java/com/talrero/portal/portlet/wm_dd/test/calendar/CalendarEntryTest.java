/*
 * Exercises CalendarEntry through its constructor, its ordering and its day tests, using a context
 * built from the default locale and time zone. Ordering is checked against a fixed entry starting
 * now, paired with entries starting yesterday, today or tomorrow that have no end, an end on the
 * same instant, or a later end. The expected signs show entries ordered first by start and then by
 * end, with a missing end counting the same as an end equal to the start. The day tests build
 * CalendarDay values and check that an entry's start and end match the right day.
 */
package com.talrero.portal.portlet.wm_dd.test.calendar;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarContext;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarDay;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarEntry;

import java.util.Date;
import java.util.Locale;

import junit.framework.TestCase;

/**
 * Suite of test cases for the CalendarEntry class.
 */
public class CalendarEntryTest extends TestCase
{
  /** Test constructor. */
  public void testConstructor() throws Exception
  {
    CalendarContext ctx = new CalendarContext(Locale.getDefault(), 
        TimeZone.getDefault());
    // With only a start given, the test expects the header, body and style getters still to return
    // non-null values and the end to stay null.
    CalendarEntry entry = new CalendarEntry(ctx, new Date(), null, false, null);
    assertNotNull(entry.getHeader());
    assertNotNull(entry.getBody());
    assertNotNull(entry.getStyle());
    assertNull(entry.getEnd());
    
    Date today = new Date();
    new CalendarEntry(ctx, today, today, false, null);
    assertNull(entry.getEnd());
  }

  /** Test the comparison methods. */
  public void testCompareTo() throws Exception
  {
    CalendarContext ctx = new CalendarContext(Locale.getDefault(), 
        TimeZone.getDefault());
    // The context's calendar is reused for date arithmetic, so tomorrow and yesterday keep the
    // same time of day as now.
    Calendar calendar = ctx.getCalendar();
    
    Date today = new Date();

    calendar.setTime(today);
    calendar.roll(Calendar.DAY_OF_YEAR,1);
    Date tomorrow = calendar.getTime();
    
    // The calendar still holds tomorrow, so rolling back two days reaches yesterday.
    calendar.roll(Calendar.DAY_OF_YEAR,-2);
    Date yesterday = calendar.getTime();

    CalendarEntry e1 = null;
    CalendarEntry e2 = null;

    // entry starting now without an end
    e1 = new CalendarEntry(ctx, today, null, false, null);    
    e2 = new CalendarEntry(ctx, today, null, false, null);
    assertEquals(0, e1.compareTo(e2));
    
    e2 = new CalendarEntry(ctx, today, today, false, null);
    // An end equal to the start is expected to rank the same as no end at all.
    assertEquals(0, e1.compareTo(e2));

    e2 = new CalendarEntry(ctx, today, tomorrow, false, null);
    // With equal starts, the entry with the later end ranks after.
    assertTrue(e1.compareTo(e2) < 0);
    
    e2 = new CalendarEntry(ctx, tomorrow, null, false, null);
    assertTrue(e1.compareTo(e2) < 0);
    
    e2 = new CalendarEntry(ctx, tomorrow, tomorrow, false, null);
    assertTrue(e1.compareTo(e2) < 0);
    
    e2 = new CalendarEntry(ctx, yesterday, null, false, null);
    // An earlier start ranks first in each case below, whatever either end is.
    assertTrue(e1.compareTo(e2) > 0);
    
    e2 = new CalendarEntry(ctx, yesterday, yesterday, false, null);
    assertTrue(e1.compareTo(e2) > 0);
    
    e2 = new CalendarEntry(ctx, yesterday, today, false, null);
    assertTrue(e1.compareTo(e2) > 0);
    
    e2 = new CalendarEntry(ctx, yesterday, tomorrow, false, null);
    assertTrue(e1.compareTo(e2) > 0);

    // entry starting and ending now
    e1 = new CalendarEntry(ctx, today, today, false, null);
    
    e2 = new CalendarEntry(ctx, today, null, false, null);
    assertEquals(0, e1.compareTo(e2));
    
    e2 = new CalendarEntry(ctx, today, today, false, null);
    assertEquals(0, e1.compareTo(e2));

    e2 = new CalendarEntry(ctx, today, tomorrow, false, null);
    assertTrue(e1.compareTo(e2) < 0);
    
    e2 = new CalendarEntry(ctx, tomorrow, null, false, null);
    assertTrue(e1.compareTo(e2) < 0);
    
    e2 = new CalendarEntry(ctx, tomorrow, tomorrow, false, null);
    assertTrue(e1.compareTo(e2) < 0);
    
    e2 = new CalendarEntry(ctx, yesterday, null, false, null);
    assertTrue(e1.compareTo(e2) > 0);
    
    e2 = new CalendarEntry(ctx, yesterday, yesterday, false, null);
    assertTrue(e1.compareTo(e2) > 0);
    
    e2 = new CalendarEntry(ctx, yesterday, today, false, null);
    assertTrue(e1.compareTo(e2) > 0);
    
    e2 = new CalendarEntry(ctx, yesterday, tomorrow, false, null);
    assertTrue(e1.compareTo(e2) > 0);
    
    // multi-day event (today, tomorrow)
    e1 = new CalendarEntry(ctx, today, tomorrow, false, null);
    
    e2 = new CalendarEntry(ctx, today, null, false, null);
    // A span ending tomorrow ranks after a same-start entry with no end or a zero-length end, yet
    // before any entry starting tomorrow.
    assertTrue(e1.compareTo(e2) > 0);
    
    e2 = new CalendarEntry(ctx, today, today, false, null);
    assertTrue(e1.compareTo(e2) > 0);
    
    e2 = new CalendarEntry(ctx, today, tomorrow, false, null);
    assertEquals(0, e1.compareTo(e2));
    
    e2 = new CalendarEntry(ctx, tomorrow, null, false, null);
    assertTrue(e1.compareTo(e2) < 0);
    
    e2 = new CalendarEntry(ctx, tomorrow, tomorrow, false, null);
    assertTrue(e1.compareTo(e2) < 0);
    
    e2 = new CalendarEntry(ctx, yesterday, null, false, null);
    assertTrue(e1.compareTo(e2) > 0);
    
    e2 = new CalendarEntry(ctx, yesterday, yesterday, false, null);
    assertTrue(e1.compareTo(e2) > 0);
    
    e2 = new CalendarEntry(ctx, yesterday, today, false, null);
    assertTrue(e1.compareTo(e2) > 0);
    
    e2 = new CalendarEntry(ctx, yesterday, tomorrow, false, null);
    assertTrue(e1.compareTo(e2) > 0);
  }
  
  /** Test the header generation. */
  public void testHeader() throws Exception
  {
    // TODO test the header generation 
  }
  
  /** Test the startsOn method. */
  public void testStartsOn() throws Exception
  {
    CalendarContext ctx = new CalendarContext(Locale.getDefault(), 
        TimeZone.getDefault());
    Calendar calendar = ctx.getCalendar();
    
    CalendarDay today = new CalendarDay(ctx, new Date());
    
    calendar.setTime(today.getDay());
    calendar.roll(Calendar.DAY_OF_YEAR,1);
    CalendarDay tomorrow = new CalendarDay(ctx, calendar.getTime());

    calendar.roll(Calendar.DAY_OF_YEAR,-2);
    CalendarDay yesterday = new CalendarDay(ctx, calendar.getTime());
    
    // The entry starts exactly at today's start, so startsOn must match only that day and not the
    // days on either side.
    CalendarEntry entry = new CalendarEntry(ctx, today.getDay(), null, false, null);
    
    assertTrue(entry.startsOn(today));
    assertFalse(entry.startsOn(tomorrow));
    assertFalse(entry.startsOn(yesterday));
  }
 
  /** Test the endsOn method. */
  public void testEndsOn() throws Exception
  {
    CalendarContext ctx = new CalendarContext(Locale.getDefault(), 
        TimeZone.getDefault());
    Calendar calendar = ctx.getCalendar();
    
    CalendarDay today = new CalendarDay(ctx, new Date());
    
    calendar.setTime(today.getDay());
    calendar.roll(Calendar.DAY_OF_YEAR,1);
    CalendarDay tomorrow = new CalendarDay(ctx, calendar.getTime());

    calendar.roll(Calendar.DAY_OF_YEAR,-2);
    CalendarDay yesterday = new CalendarDay(ctx, calendar.getTime());
    
    CalendarEntry entry = new CalendarEntry(ctx, today.getDay(), null, false, null);
    
    // With no end, endsOn is expected to fall back to the start day.
    assertTrue(entry.endsOn(today));
    assertFalse(entry.endsOn(tomorrow));
    assertFalse(entry.endsOn(yesterday));
    
    // A span from yesterday's start to today's start must end only on today, not on the day it
    // begins.
    entry = new CalendarEntry(ctx, yesterday.getDay(), today.getDay(), false, null);
    
    assertTrue(entry.endsOn(today));
    assertFalse(entry.endsOn(tomorrow));
    assertFalse(entry.endsOn(yesterday));
  }  
}
