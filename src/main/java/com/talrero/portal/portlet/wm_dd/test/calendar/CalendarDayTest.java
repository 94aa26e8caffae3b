/*
 * Checks that CalendarDay snaps any instant to the start of its day. The day built from now, from
 * twenty hours later, and from one millisecond before today's start must each land on a zero time
 * of day in the context calendar. The last of these must also fall on the previous weekday.
 */
package com.talrero.portal.portlet.wm_dd.test.calendar;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarContext;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarDay;

import java.util.Date;
import java.util.Locale;

import junit.framework.TestCase;

/**
 * Test cases for CalendarDay.
 */
public class CalendarDayTest extends TestCase
{  
  /** Test the constructor behavior. */
  public void testConstructor() throws Exception
  {
    CalendarContext ctx = new CalendarContext(Locale.getDefault(), 
        TimeZone.getDefault());
    Calendar calendar = ctx.getCalendar();
     
    CalendarDay today = new CalendarDay(ctx, new Date());
    calendar.setTime(today.getDay()); // allow the calendar to handle arithmetic
    assertEquals(0, calendar.get(Calendar.MILLISECONDS_IN_DAY));
    int todayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
    
    // twenty hours after the start of today
    CalendarDay laterToday = new CalendarDay(ctx,
        new Date(today.getDay().getTime() + 72000000L));
    calendar.setTime(laterToday.getDay());
    assertEquals(0, calendar.get(Calendar.MILLISECONDS_IN_DAY));
    
    // One millisecond before today's start belongs to the previous day.
    CalendarDay yesterday = new CalendarDay(ctx,
        new Date(today.getDay().getTime() - 1));
    calendar.setTime(yesterday.getDay());
    assertEquals(0, calendar.get(Calendar.MILLISECONDS_IN_DAY));
    // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so the day before Sunday wraps to Saturday
    // rather than to 0.
    assertEquals(todayOfWeek == Calendar.SUNDAY ? Calendar.SATURDAY : todayOfWeek - 1,
        calendar.get(Calendar.DAY_OF_WEEK));
  }
}
