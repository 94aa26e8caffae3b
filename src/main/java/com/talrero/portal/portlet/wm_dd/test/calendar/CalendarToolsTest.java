/*
 * Tests two CalendarTools helpers against values built with the context's ICU calendar.
 * testParseISO8601 feeds ISO 8601 strings of growing precision and compares each result with the
 * instant the calendar gives for the same fields. testConvertToEntries passes CalendarEntry
 * objects through convertToEntries and checks the copies field by field, in both result orders.
 */
package com.talrero.portal.portlet.wm_dd.test.calendar;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.talrero.portal.portlet.wm_dd.DirectEntryDecorator;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarContext;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarEntry;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import junit.framework.TestCase;

public class CalendarToolsTest extends TestCase
{
    public void testParseISO8601()
    throws Exception
    { 
        CalendarContext ctx = new CalendarContext(Locale.getDefault(), TimeZone.getDefault());
        Calendar        calendar = ctx.getCalendar();
  
        // Starting from epoch millis keeps seconds and milliseconds at zero, so each expected Date
        // differs only in the fields passed to set().
        calendar.setTimeInMillis(0);
        calendar.set(0, 0, 1, 0, 0);
        // An empty string is expected to give 1 January of year 0 at 00:00, and each missing part
        // below defaults to its lowest value, e.g. "2000-07" gives 1 July 00:00.
        assertEquals(calendar.getTime(), CalendarTools.parseISO8601(ctx, ""));

        calendar.set(2000, Calendar.JANUARY, 1, 0, 0);
        assertEquals(calendar.getTime(), CalendarTools.parseISO8601(ctx, "2000"));

        calendar.set(2000, Calendar.JULY, 1, 0, 0);
        assertEquals(calendar.getTime(), CalendarTools.parseISO8601(ctx, "2000-07"));

        calendar.set(2000, Calendar.JULY, 4, 0, 0);
        assertEquals(calendar.getTime(), CalendarTools.parseISO8601(ctx, "2000-07-04"));

        calendar.set(2000, Calendar.JULY, 4, 8, 0);
        assertEquals(calendar.getTime(), CalendarTools.parseISO8601(ctx, "2000-07-04T08"));

        calendar.set(2000, Calendar.JULY, 4, 8, 30);
        assertEquals(calendar.getTime(), CalendarTools.parseISO8601(ctx, "2000-07-04T08:30"));

        // For strings with a zone designator the calendar's zone is switched before set(), so
        // 08:30 is read as UTC here and as GMT-08:00 next; unsuffixed strings use the context's
        // default zone.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.set(2000, Calendar.JULY, 4, 8, 30);
        assertEquals(calendar.getTime(), CalendarTools.parseISO8601(ctx, "2000-07-04T08:30Z"));

        calendar.setTimeZone(TimeZone.getTimeZone("GMT-08:00"));
        calendar.set(2000, Calendar.JULY, 4, 8, 30);
        assertEquals(calendar.getTime(), CalendarTools.parseISO8601(ctx, "2000-07-04T08:30-08:00"));
    }
     
    public void testConvertToEntries()
    throws Exception
    {
        CalendarContext        ctx      = new CalendarContext(Locale.getDefault(), TimeZone.getDefault());
        List<CalendarEntry>    original = new ArrayList<CalendarEntry>();
        List<CalendarEntry>    conversion;
        CalendarEntry          oe, ce;
        
        // The inputs mix all-day flags, a null end, and null or empty bodies and styles, with
        // start times falling from 1,000,000 to 1,000 ms.
        original.add(new CalendarEntry(ctx, new Date(1000000), null, true, "<b>Hello</b>\nWorld!", "color:green;"));
        original.add(new CalendarEntry(ctx, new Date(100000), new Date(1000000), false, "body", null));
        original.add(new CalendarEntry(ctx, new Date(10000), new Date(100000), true, "", ""));
        original.add(new CalendarEntry(ctx, new Date(1000), new Date(10000), false, null, null));
        
        // With the last argument true, the copies come back in input order and must match on
        // start, end, all-day flag and body; style is not compared.
        conversion = CalendarTools.convertToEntries(ctx, original, new DirectEntryDecorator(), "start", "end", "allDay", "body", "style", null, true);
        assertEquals(original.size(), conversion.size());
        for (int i=0; i<original.size(); i++) {
            oe = original.get(i);
            ce = conversion.get(i);
            assertEquals(oe.getStart(), ce.getStart());
            assertEquals(oe.getEnd(), ce.getEnd());
            assertEquals(oe.isAllDay(), ce.isAllDay());
            assertEquals(oe.getBody(), ce.getBody());
        }
        
        conversion = CalendarTools.convertToEntries(ctx, original, new DirectEntryDecorator(), "start", "end", "allDay", "body", "style", null, false);
        assertEquals(original.size(), conversion.size());
        // With false, the list comes back reversed, which is ascending start order here, so it is
        // reversed again before the same comparisons.
        Collections.reverse(conversion);
        for (int i=0; i<original.size(); i++) {
            oe = original.get(i);
            ce = conversion.get(i);
            assertEquals(oe.getStart(), ce.getStart());
            assertEquals(oe.getEnd(), ce.getEnd());
            assertEquals(oe.isAllDay(), ce.isAllDay());
            assertEquals(oe.getBody(), ce.getBody());
        }
    }        
}
