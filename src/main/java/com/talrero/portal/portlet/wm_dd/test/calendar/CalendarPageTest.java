/*
 * Checks, with JUnit 3 tests, how CalendarPage lays out a date range as grids and when it offers
 * previous and next links. Each test builds a CalendarContext from the default locale and time
 * zone, creates pages starting at the current instant for the units "day", "week", "month" and
 * "year", and asserts grid counts and shapes or the start value inside the generated URLs. Offset
 * dates are computed with the context's calendar, so the expected boundaries follow the same
 * locale and time zone as the page. Expected start values are produced by
 * CalendarTools.formatISO8601 and compared with the "start" parameter pulled out of each URL by
 * match.
 */
package com.talrero.portal.portlet.wm_dd.test.calendar;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarContext;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarEntry;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarGrid;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarPage;
import com.talrero.portal.portlet.wm_dd.calendar.CalendarTools;
import com.talrero.portal.portlet.wm_dd.test.calendar.util.PortletURLTestImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

/**
 * Every test uses new Date() as the page start, so its inputs change with the day it runs; the
 * assertions are chosen to hold for any starting weekday or month.
 */
public class CalendarPageTest extends TestCase {
	/**
	 * Captures the value of the "start" query parameter, stopping at the next '&' or at the end of
	 * the string. For example, a URL ending in "start=X&pageSize=1" yields "X" as group 1.
	 */
	public Pattern PATTERN_START = Pattern.compile("start=([^&]*)");
	
	/**
	 * Day-unit pages are expected to put at most seven days in a row, start a new row after that,
	 * and split long spans across several grids.
	 */
	public void testGetGrid_day() throws Exception{
		CalendarContext ctx = new CalendarContext(Locale.getDefault(), TimeZone.getDefault());
		Date today = new Date();
		CalendarPage page;
		CalendarGrid grid;
		
		// 1 day
		page = new CalendarPage(ctx, new ArrayList<CalendarEntry>(), today, 1, "day");
		// A page of one day still yields exactly one grid, and index 0 is its only valid grid.
		assertEquals(1, page.getGridCount());
		grid = page.getGrid(0);
		assertNotNull(grid);
		// One day gives a single cell: one row by one column.
		assertEquals(1, grid.getRowCount());
		assertEquals(1, grid.getColumnCount());
		
		// 2 days
		page = new CalendarPage(ctx, new ArrayList<CalendarEntry>(), today, 2, "day");
		assertEquals(1, page.getGridCount());
		grid = page.getGrid(0);
		assertNotNull(grid);
		assertEquals(1, grid.getRowCount());
		// With fewer than seven days the column count equals the number of days, so two days give
		// a one-row grid two columns wide.
		assertEquals(2, grid.getColumnCount());
		
		// 7 days
		page = new CalendarPage(ctx, new ArrayList<CalendarEntry>(), today, 7, "day");
		assertEquals(1, page.getGridCount());
		grid = page.getGrid(0);
		assertNotNull(grid);
		assertEquals(1, grid.getRowCount());
		// Seven days exactly fill one row, the widest a row is expected to get.
		assertEquals(7, grid.getColumnCount());
		
		// 8 days
		page = new CalendarPage(ctx, new ArrayList<CalendarEntry>(), today, 8, "day");
		assertEquals(1, page.getGridCount());
		grid = page.getGrid(0);
		assertNotNull(grid);
		// Eight days exceed one seven-column row, so a second row is expected: 8 = 7 + 1 gives two
		// rows of seven columns.
		assertEquals(2, grid.getRowCount());
		assertEquals(7, grid.getColumnCount());
		
		// 50 days
		page = new CalendarPage(ctx, new ArrayList<CalendarEntry>(), today, 50, "day");
		// Fifty days are expected to span two grids, each seven columns wide; their row counts are
		// left unchecked.
		assertEquals(2, page.getGridCount());
		grid = page.getGrid(0);
		assertNotNull(grid);
		assertEquals(7, grid.getColumnCount());
		grid = page.getGrid(1);
		assertNotNull(grid);
		assertEquals(7, grid.getColumnCount());
	}
	/**
	 * Week-unit pages are expected to hold seven columns per row and one row per week, until the
	 * span is split into several grids.
	 */
	public void testGetGrid_week() throws Exception{
		CalendarContext ctx = new CalendarContext(Locale.getDefault(), TimeZone.getDefault());
		Date today = new Date();
		CalendarPage page;
		CalendarGrid grid;
		
		// 1 week
		page = new CalendarPage(ctx, new ArrayList<CalendarEntry>(), today, 1, "week");
		assertEquals(1, page.getGridCount());
		grid = page.getGrid(0);
		assertNotNull(grid);
		assertEquals(1, grid.getRowCount());
		// A single week fills one full row of seven columns.
		assertEquals(7, grid.getColumnCount());
		
		// 2 weeks
		page = new CalendarPage(ctx, new ArrayList<CalendarEntry>(), today, 2, "week");
		assertEquals(1, page.getGridCount());
		grid = page.getGrid(0);
		assertNotNull(grid);
		// Two weeks give 14 days, which is two rows of seven.
		assertEquals(2, grid.getRowCount());
		assertEquals(7, grid.getColumnCount());
		
		// 7 weeks
		page = new CalendarPage(ctx, new ArrayList<CalendarEntry>(), today, 7, "week");
		// Seven weeks, 49 days, are expected to split into two grids, the same count asserted for
		// 50 days in the day test.
		assertEquals(2, page.getGridCount());
		grid = page.getGrid(0);
		assertNotNull(grid);
		assertEquals(7, grid.getColumnCount());
		grid = page.getGrid(1);
		assertNotNull(grid);
		assertEquals(7, grid.getColumnCount());
	}
	/**
	 * Month-unit pages are expected to give one seven-column grid per requested month.
	 */
	public void testGetGrid_month() throws Exception{
		CalendarContext ctx = new CalendarContext(Locale.getDefault(), TimeZone.getDefault());
		Date today = new Date();
		CalendarPage page;
		CalendarGrid grid;
		
		// 1 month
		page = new CalendarPage(ctx, new ArrayList<CalendarEntry>(), today, 1, "month");
		assertEquals(1, page.getGridCount());
		grid = page.getGrid(0);
		assertNotNull(grid);
		// Only the width is asserted for a month; the number of week rows is left unchecked.
		assertEquals(7, grid.getColumnCount());
		
		// 2 months
		page = new CalendarPage(ctx, new ArrayList<CalendarEntry>(), today, 2, "month");
		// Two months give two grids, each still seven columns wide.
		assertEquals(2, page.getGridCount());
		grid = page.getGrid(0);
		assertNotNull(grid);
		assertEquals(7, grid.getColumnCount());
		grid = page.getGrid(1);
		assertNotNull(grid);
		assertEquals(7, grid.getColumnCount());
	}
	/**
	 * Year-unit pages are checked only for their grid count.
	 */
	public void testGetGrid_year() throws Exception{
		CalendarContext ctx = new CalendarContext(Locale.getDefault(), TimeZone.getDefault());
		Date today = new Date();
		CalendarPage page;
		
		// 1 year
		page = new CalendarPage(ctx, new ArrayList<CalendarEntry>(), today, 1, "year");
		// One year is expected to produce twelve grids.
		assertEquals(12, page.getGridCount());
		
		// 2 years
		page = new CalendarPage(ctx, new ArrayList<CalendarEntry>(), today, 2, "year");
		// Two years double the count to 24 grids, so the count grows linearly with the page size.
		assertEquals(24, page.getGridCount());
	}
	/**
	 * Day-unit pages are expected to return an empty string for a link when no entry lies beyond
	 * that side of the page, and otherwise a URL whose start moves by exactly one day.
	 */
	public void testGetPrevNextUrl_day() throws Exception{
		CalendarContext ctx = new CalendarContext(Locale.getDefault(), TimeZone.getDefault());
		// Offsets come from the context's calendar, so day and week steps follow its time zone
		// rather than fixed millisecond counts.
		Calendar calendar = ctx.getCalendar();
		PortletURLTestImpl url = new PortletURLTestImpl();
		CalendarPage page;
		List<CalendarEntry> entries;
		String prev;
		String next;
		
		Date today = new Date();
		// Each offset starts again from today because add changes the calendar in place; without
		// the setTime reset the offsets would pile up, and "yesterday" would be computed from
		// "tomorrow".
		calendar.setTime(today);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		Date tomorrow = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		Date yesterday = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.WEEK_OF_YEAR, 1);
		Date nextWeek = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.WEEK_OF_YEAR, -1);
		Date prevWeek = calendar.getTime();
		
		// single entry
		entries = new ArrayList<CalendarEntry>();
		// An entry at the page start falls inside the one-day page, so nothing lies on either
		// side.
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		page = new CalendarPage(ctx, entries, today, 1, "day");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		// An empty string is how the page signals that no previous or next link should be shown.
		assertEquals("", prev);
		assertEquals("", next);
		
		// multiple entries per day
		entries = new ArrayList<CalendarEntry>();
		// Several entries on the same day still count as one in-range day, so neither link
		// appears.
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 2"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 3"));
		page = new CalendarPage(ctx, entries, today, 1, "day");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		assertEquals("", prev);
		assertEquals("", next);
		
		// all-day multiple entries per day
		entries = new ArrayList<CalendarEntry>();
		// The fourth CalendarEntry argument marks the entry as all-day; these entries are also
		// expected to stay inside today's page.
		entries.add(new CalendarEntry(ctx, today, null, true, "today 1"));
		entries.add(new CalendarEntry(ctx, today, null, true, "today 2"));
		entries.add(new CalendarEntry(ctx, today, null, true, "today 3"));
		page = new CalendarPage(ctx, entries, today, 1, "day");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		assertEquals("", prev);
		assertEquals("", next);
		
		// entries from day before and after
		entries = new ArrayList<CalendarEntry>();
		// Shifting the outer entries 1 ms past the day boundaries puts them just outside the page,
		// so the assertions don't depend on whether the boundary instant counts as inside.
		entries.add(new CalendarEntry(ctx, new Date(yesterday.getTime() - 1), null, false, "yesterday 1"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		entries.add(new CalendarEntry(ctx, new Date(tomorrow.getTime() + 1), null, false, "tomorrow 1"));
		page = new CalendarPage(ctx, entries, today, 1, "day");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		// The previous URL's start is expected to be today minus one day, formatted exactly as
		// CalendarTools.formatISO8601 formats it for the same context.
		assertEquals(CalendarTools.formatISO8601(ctx, yesterday), match(PATTERN_START, prev, 1));
		assertEquals(CalendarTools.formatISO8601(ctx, tomorrow), match(PATTERN_START, next, 1));
		
		// entries from days a week apart
		entries = new ArrayList<CalendarEntry>();
		// Entries a week away are the nearest ones outside the page.
		entries.add(new CalendarEntry(ctx, prevWeek, null, false, "prevWeek 1"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		entries.add(new CalendarEntry(ctx, nextWeek, null, false, "nextWeek 1"));
		page = new CalendarPage(ctx, entries, today, 1, "day");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		// Even with the nearest entries a week away, the links still step by one day, to yesterday
		// and tomorrow, rather than jumping to the entries.
		assertEquals(CalendarTools.formatISO8601(ctx, yesterday), match(PATTERN_START, prev, 1));
		assertEquals(CalendarTools.formatISO8601(ctx, tomorrow), match(PATTERN_START, next, 1));
	}
	/**
	 * Week-unit pages are expected to cover seven days forward from the start date and to step by
	 * one week when an entry lies outside.
	 */
	public void testGetPrevNextUrl_week() throws Exception{
		CalendarContext ctx = new CalendarContext(Locale.getDefault(), TimeZone.getDefault());
		Calendar calendar = ctx.getCalendar();
		PortletURLTestImpl url = new PortletURLTestImpl();
		CalendarPage page;
		List<CalendarEntry> entries;
		String prev;
		String next;
		
		Date today = new Date();
		calendar.setTime(today);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		Date tomorrow = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		Date yesterday = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.WEEK_OF_YEAR, 1);
		Date nextWeek = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.WEEK_OF_YEAR, -1);
		Date prevWeek = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.MONTH, 1);
		Date nextMonth = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.MONTH, -1);
		Date prevMonth = calendar.getTime();
		
		// single entry
		entries = new ArrayList<CalendarEntry>();
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		page = new CalendarPage(ctx, entries, today, 1, "week");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		assertEquals("", prev);
		assertEquals("", next);
		
		// multiple entries per day
		entries = new ArrayList<CalendarEntry>();
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 2"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 3"));
		page = new CalendarPage(ctx, entries, today, 1, "week");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		assertEquals("", prev);
		assertEquals("", next);
		
		// all-day multiple entries per day
		entries = new ArrayList<CalendarEntry>();
		entries.add(new CalendarEntry(ctx, today, null, true, "today 1"));
		entries.add(new CalendarEntry(ctx, today, null, true, "today 2"));
		entries.add(new CalendarEntry(ctx, today, null, true, "today 3"));
		page = new CalendarPage(ctx, entries, today, 1, "week");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		assertEquals("", prev);
		assertEquals("", next);
		
		// entries from day before and after
		entries = new ArrayList<CalendarEntry>();
		// Entries exactly one day either side are used without the 1 ms shift used in the day
		// test.
		entries.add(new CalendarEntry(ctx, yesterday, null, false, "yesterday 1"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		entries.add(new CalendarEntry(ctx, tomorrow, null, false, "tomorrow 1"));
		page = new CalendarPage(ctx, entries, today, 1, "week");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		// Yesterday lies before the page start, so a previous link to today minus one week is
		// expected; tomorrow falls within the seven days that begin today, so next stays empty.
		assertEquals(CalendarTools.formatISO8601(ctx, prevWeek), match(PATTERN_START, prev, 1));
		assertEquals("", next);
		
		// entries from weeks before and after
		entries = new ArrayList<CalendarEntry>();
		// The 1 ms offsets place these entries just beyond the one-week boundaries on both sides.
		entries.add(new CalendarEntry(ctx, new Date(prevWeek.getTime() - 1), null, false, "prevWeek 1"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		entries.add(new CalendarEntry(ctx, new Date(nextWeek.getTime() + 1), null, false, "nextWeek 1"));
		page = new CalendarPage(ctx, entries, today, 1, "week");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		assertEquals(CalendarTools.formatISO8601(ctx, prevWeek), match(PATTERN_START, prev, 1));
		// Entries outside on both sides give both links, each exactly one week from today.
		assertEquals(CalendarTools.formatISO8601(ctx, nextWeek), match(PATTERN_START, next, 1));
		
		// entries from months before and after
		entries = new ArrayList<CalendarEntry>();
		// Entries a month away lie well beyond the week on both sides.
		entries.add(new CalendarEntry(ctx, prevMonth, null, false, "prevMonth 1"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		entries.add(new CalendarEntry(ctx, nextMonth, null, false, "nextMonth 1"));
		page = new CalendarPage(ctx, entries, today, 1, "week");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		// Distant entries still produce one-week steps, the same values as in the case just above.
		assertEquals(CalendarTools.formatISO8601(ctx, prevWeek), match(PATTERN_START, prev, 1));
		assertEquals(CalendarTools.formatISO8601(ctx, nextWeek), match(PATTERN_START, next, 1));
	}
	/**
	 * Month-unit pages are expected to span one month forward from today and to step by one month.
	 */
	public void testGetPrevNextUrl_month() throws Exception{
		CalendarContext ctx = new CalendarContext(Locale.getDefault(), TimeZone.getDefault());
		Calendar calendar = ctx.getCalendar();
		PortletURLTestImpl url = new PortletURLTestImpl();
		CalendarPage page;
		List<CalendarEntry> entries;
		String prev;
		String next;
		
		Date today = new Date();
		calendar.setTime(today);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		Date tomorrow = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		Date yesterday = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.WEEK_OF_YEAR, 1);
		Date nextWeek = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.WEEK_OF_YEAR, -1);
		Date prevWeek = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.MONTH, 1);
		Date nextMonth = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.MONTH, -1);
		Date prevMonth = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.YEAR, 1);
		Date nextYear = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.YEAR, -1);
		Date prevYear = calendar.getTime();

		// single entry
		entries = new ArrayList<CalendarEntry>();
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		page = new CalendarPage(ctx, entries, today, 1, "month");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		assertEquals("", prev);
		assertEquals("", next);
		
		// multiple entries per day
		entries = new ArrayList<CalendarEntry>();
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 2"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 3"));
		page = new CalendarPage(ctx, entries, today, 1, "month");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		assertEquals("", prev);
		assertEquals("", next);
		
		// all-day multiple entries per day
		entries = new ArrayList<CalendarEntry>();
		entries.add(new CalendarEntry(ctx, today, null, true, "today 1"));
		entries.add(new CalendarEntry(ctx, today, null, true, "today 2"));
		entries.add(new CalendarEntry(ctx, today, null, true, "today 3"));
		page = new CalendarPage(ctx, entries, today, 1, "month");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		assertEquals("", prev);
		assertEquals("", next);
		
		// entries from day before and after
		entries = new ArrayList<CalendarEntry>();
		entries.add(new CalendarEntry(ctx, yesterday, null, false, "yesterday 1"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		entries.add(new CalendarEntry(ctx, tomorrow, null, false, "tomorrow 1"));
		page = new CalendarPage(ctx, entries, today, 1, "month");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		// Yesterday falls before the start and gives a previous link to today minus one month;
		// tomorrow is inside the month, so next is empty.
		assertEquals(CalendarTools.formatISO8601(ctx, prevMonth), match(PATTERN_START, prev, 1));
		assertEquals("", next);
		
		// entries from weeks before and after
		entries = new ArrayList<CalendarEntry>();
		entries.add(new CalendarEntry(ctx, prevWeek, null, false, "prevWeek 1"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		entries.add(new CalendarEntry(ctx, nextWeek, null, false, "nextWeek 1"));
		page = new CalendarPage(ctx, entries, today, 1, "month");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		// One week back is still before the start, while one week ahead stays within the month, so
		// only the previous link appears.
		assertEquals(CalendarTools.formatISO8601(ctx, prevMonth), match(PATTERN_START, prev, 1));
		assertEquals("", next);
		
		// entries from months before and after
		entries = new ArrayList<CalendarEntry>();
		// The 1 ms offsets push these entries just outside the month either side.
		entries.add(new CalendarEntry(ctx, new Date(prevMonth.getTime() - 1), null, false, "prevMonth 1"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		entries.add(new CalendarEntry(ctx, new Date(nextMonth.getTime() + 1), null, false, "nextMonth 1"));
		page = new CalendarPage(ctx, entries, today, 1, "month");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		assertEquals(CalendarTools.formatISO8601(ctx, prevMonth), match(PATTERN_START, prev, 1));
		// Both links appear, each moving exactly one month from today.
		assertEquals(CalendarTools.formatISO8601(ctx, nextMonth), match(PATTERN_START, next, 1));
		
		// entries from years before and after
		entries = new ArrayList<CalendarEntry>();
		// Entries a year away still fall outside on both sides.
		entries.add(new CalendarEntry(ctx, prevYear, null, false, "prevYear 1"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		entries.add(new CalendarEntry(ctx, nextYear, null, false, "nextYear 1"));
		page = new CalendarPage(ctx, entries, today, 1, "month");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		// The step stays one month even though the entries are a year away.
		assertEquals(CalendarTools.formatISO8601(ctx, prevMonth), match(PATTERN_START, prev, 1));
		assertEquals(CalendarTools.formatISO8601(ctx, nextMonth), match(PATTERN_START, next, 1));
	}
	/**
	 * Year-unit pages are expected to span one year forward from today and to step by one year.
	 */
	public void testGetPrevNextUrl_year() throws Exception{
		CalendarContext ctx = new CalendarContext(Locale.getDefault(), TimeZone.getDefault());
		Calendar calendar = ctx.getCalendar();
		PortletURLTestImpl url = new PortletURLTestImpl();
		CalendarPage page;
		List<CalendarEntry> entries;
		String prev;
		String next;
		
		Date today = new Date();
		calendar.setTime(today);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		Date tomorrow = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		Date yesterday = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.WEEK_OF_YEAR, 1);
		Date nextWeek = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.WEEK_OF_YEAR, -1);
		Date prevWeek = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.MONTH, 1);
		Date nextMonth = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.MONTH, -1);
		Date prevMonth = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.YEAR, 1);
		Date nextYear = calendar.getTime();
		calendar.setTime(today);
		calendar.add(Calendar.YEAR, -1);
		Date prevYear = calendar.getTime();

		// single entry
		entries = new ArrayList<CalendarEntry>();
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		page = new CalendarPage(ctx, entries, today, 1, "year");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		assertEquals("", prev);
		assertEquals("", next);
		
		// multiple entries per day
		entries = new ArrayList<CalendarEntry>();
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 2"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 3"));
		page = new CalendarPage(ctx, entries, today, 1, "year");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		assertEquals("", prev);
		assertEquals("", next);
		
		// all-day multiple entries per day
		entries = new ArrayList<CalendarEntry>();
		entries.add(new CalendarEntry(ctx, today, null, true, "today 1"));
		entries.add(new CalendarEntry(ctx, today, null, true, "today 2"));
		entries.add(new CalendarEntry(ctx, today, null, true, "today 3"));
		page = new CalendarPage(ctx, entries, today, 1, "year");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		assertEquals("", prev);
		assertEquals("", next);
		
		// entries from day before and after
		entries = new ArrayList<CalendarEntry>();
		entries.add(new CalendarEntry(ctx, yesterday, null, false, "yesterday 1"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		entries.add(new CalendarEntry(ctx, tomorrow, null, false, "tomorrow 1"));
		page = new CalendarPage(ctx, entries, today, 1, "year");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		// Only the entry before today produces a link, and it moves the start back one year.
		assertEquals(CalendarTools.formatISO8601(ctx, prevYear), match(PATTERN_START, prev, 1));
		assertEquals("", next);
		
		// entries from weeks before and after
		entries = new ArrayList<CalendarEntry>();
		entries.add(new CalendarEntry(ctx, prevWeek, null, false, "prevWeek 1"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		entries.add(new CalendarEntry(ctx, nextWeek, null, false, "nextWeek 1"));
		page = new CalendarPage(ctx, entries, today, 1, "year");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		// Next week lies inside the year, so only the previous link is set.
		assertEquals(CalendarTools.formatISO8601(ctx, prevYear), match(PATTERN_START, prev, 1));
		assertEquals("", next);
		
		// entries from months before and after
		entries = new ArrayList<CalendarEntry>();
		entries.add(new CalendarEntry(ctx, prevMonth, null, false, "prevMonth 1"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		entries.add(new CalendarEntry(ctx, nextMonth, null, false, "nextMonth 1"));
		page = new CalendarPage(ctx, entries, today, 1, "year");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		// Even one month ahead still falls within the year, so next stays empty.
		assertEquals(CalendarTools.formatISO8601(ctx, prevYear), match(PATTERN_START, prev, 1));
		assertEquals("", next);
		
		// entries from years before and after
		entries = new ArrayList<CalendarEntry>();
		// The 1 ms offsets put these entries just beyond the one-year boundaries.
		entries.add(new CalendarEntry(ctx, new Date(prevYear.getTime() - 1), null, false, "prevYear 1"));
		entries.add(new CalendarEntry(ctx, today, null, false, "today 1"));
		entries.add(new CalendarEntry(ctx, new Date(nextYear.getTime() + 1), null, false, "nextYear 1"));
		page = new CalendarPage(ctx, entries, today, 1, "year");
		prev = page.getPrevUrl(url, "start", "pageSize", "unit");
		next = page.getNextUrl(url, "start", "pageSize", "unit");
		assertEquals(CalendarTools.formatISO8601(ctx, prevYear), match(PATTERN_START, prev, 1));
		// Both links appear, exactly one year from today in each direction.
		assertEquals(CalendarTools.formatISO8601(ctx, nextYear), match(PATTERN_START, next, 1));
	}
	
	/**
	 * Returns the requested group of the first match of p anywhere in s, or an empty string when p
	 * doesn't occur; the group index must exist in the pattern.
	 */
	protected String match(Pattern p, String s, int group){
		Matcher m = p.matcher(s);
		// find looks for the pattern anywhere in the string, so the URL's prefix and other
		// parameters don't stop the match, as they would with matches.
		if (m.find()){
			return m.group(group);
		}
		else{
			// With no match, the empty string returned here can't be told apart from a present but
			// empty start value, so a missing parameter makes the comparison fail against any
			// non-empty expected date.
			return "";
		}
	}
}
