package com.talrero.sc.calendar.impl;

import com.talrero.sc.calendar.IWorkdayCalendar;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A workday calendar as a wm_xt_calendar thing stores it: the lookup name, the time zone, the holidays
 * (holidayCal: dates yyyy-MM-dd separated by commas, semicolons or blanks) and the working week (workdayCal:
 * entries separated by semicolons, each a day or a range of days and one or more spans of hours, e.g.
 * "MON-FRI 09:00-12:00 13:00-17:00; SAT 10:00-14:00"). An empty working week is Monday to Friday, 09:00 to 17:00.
 */
public class WorkdayCalendar implements IWorkdayCalendar
{
	public static final String DEFAULT_WORKDAYS = "MON-FRI 09:00-17:00";

	/** Days looked ahead for the next working moment before the calendar is taken to have none. */
	private static final int MAX_DAYS_AHEAD = 3660;

	private String id;
	private final String name;
	private final String alias;
	private final String timeZone;
	private final String holidays;
	private final String workdays;

	private final ZoneId zone;
	private final Set<LocalDate> holidayDates = new HashSet<>();
	private final Map<DayOfWeek, List<LocalTime[]>> hours = new EnumMap<>(DayOfWeek.class);

	/**
	 * @throws IllegalArgumentException when the time zone, a holiday or the working week cannot be read
	 */
	public WorkdayCalendar(String id, String name, String alias, String timeZone, String holidays, String workdays)
	{
		this.id = id;
		this.name = name;
		this.alias = alias;
		// Nulls become empty strings, so these getters never return null and storeCalendar writes
		// empty values.
		this.timeZone = timeZone == null ? "" : timeZone.trim();
		this.holidays = holidays == null ? "" : holidays.trim();
		this.workdays = workdays == null ? "" : workdays.trim();
		// ZoneId.of throws for an unknown zone ID.
		this.zone = this.timeZone.isEmpty() ? ZoneId.systemDefault() : ZoneId.of(this.timeZone);
		// Splitting an empty string gives one empty element, skipped below. Each date must be ISO
		// yyyy-MM-dd or LocalDate.parse throws.
		for (String date : this.holidays.split("[,;\\s]+"))
		{
			if (!date.isEmpty())
				holidayDates.add(LocalDate.parse(date));
		}
		// The workdays field stays empty while the parsed hours hold the default week, so storing
		// writes an empty working week back.
		parseWorkdays(this.workdays.isEmpty() ? DEFAULT_WORKDAYS : this.workdays);
	}

	private void parseWorkdays(String spec)
	{
		for (String entry : spec.split(";"))
		{
			String[] parts = entry.trim().split("\\s+");
			// Each entry needs a day part and at least one span, e.g. "SAT 10:00-14:00" gives two
			// parts. An empty entry between two semicolons throws; a trailing semicolon is dropped
			// by split.
			if (parts.length < 2)
				throw new IllegalArgumentException("Working days need a day and hours: " + entry);
			// A single day gives first == last; "MON-FRI" gives first 1 and last 5.
			String[] days = parts[0].split("-");
			int first = day(days[0]).getValue();
			int last = day(days[days.length - 1]).getValue();
			for (int p = 1; p < parts.length; p++)
			{
				String[] span = parts[p].split("-");
				// Spans are HH:mm-HH:mm within one day; "24:00" does not parse, so a span ends at
				// 23:59 at most.
				LocalTime from = LocalTime.parse(span[0]);
				LocalTime to = LocalTime.parse(span[1]);
				// The start must be strictly before the end, so no span crosses midnight and none
				// is empty.
				if (!from.isBefore(to))
					throw new IllegalArgumentException("Working hours end before they start: " + parts[p]);
				// Walks forward with wrap-around: "FRI-MON" gives 5, 6, 7, 1. Equal first and last
				// gives one day, not the whole week.
				for (int d = first; ; d = d % 7 + 1)
				{
					hours.computeIfAbsent(DayOfWeek.of(d), k -> new ArrayList<>()).add(new LocalTime[] { from, to });
					if (d == last)
						break;
				}
			}
		}
		// Sorted by start so addWorkingTime walks each day's spans in time order.
		for (List<LocalTime[]> spans : hours.values())
			spans.sort((a, b) -> a[0].compareTo(b[0]));
	}

	private static DayOfWeek day(String s)
	{
		String u = s.toUpperCase(Locale.ROOT);
		for (DayOfWeek d : DayOfWeek.values())
		{
			// Any prefix of two or more letters matches, e.g. "TU" or "tues"; a single letter
			// throws.
			if (u.length() >= 2 && d.name().startsWith(u))
				return d;
		}
		throw new IllegalArgumentException("Not a day of the week: " + s);
	}

	/** True when the day is neither a holiday nor a day without working hours. */
	public boolean isWorkingDay(LocalDate date)
	{
		// A holiday is never a working day, whatever its weekday's hours.
		return !holidayDates.contains(date) && hours.containsKey(date.getDayOfWeek());
	}

	/**
	 * Adds the working days first (each step goes to the next working day at the same time of day), then the
	 * working hours and minutes, counted only inside the working hours of working days.
	 */
	public Date addWorkingTime(Date base, int days, int hours, int minutes)
	{
		ZonedDateTime t = base.toInstant().atZone(zone);
		// Each day step keeps the time of day: from Friday 16:00 in the MON-FRI week one day gives
		// Monday 16:00. Zero or negative days add nothing.
		for (int i = 0; i < days; i++)
		{
			int guard = 0;
			do
			{
				t = t.plusDays(1);
				// 3660 days is about ten years; ends the search for a week with no working days or
				// holidays covering every working day.
				if (++guard > MAX_DAYS_AHEAD)
					throw new IllegalStateException("Calendar " + name + " has no working days");
			}
			while (!isWorkingDay(t.toLocalDate()));
		}
		// Long arithmetic keeps hours * 60 from overflowing int; 1 hour and 30 minutes gives 90
		// minutes.
		Duration left = Duration.ofMinutes(hours * 60L + minutes);
		for (int guard = 0; !left.isZero(); guard++)
		{
			// Each unfinished pass moves to the next day, so this caps the scan at 14640 days.
			if (guard > MAX_DAYS_AHEAD * 4)
				throw new IllegalStateException("Calendar " + name + " has no working hours");
			LocalDate date = t.toLocalDate();
			if (isWorkingDay(date))
			{
				for (LocalTime[] span : this.hours.get(date.getDayOfWeek()))
				{
					// Span bounds are built per date in the zone, so on a daylight-saving change
					// day a span can be shorter or longer than its wall-clock length.
					ZonedDateTime from = date.atTime(span[0]).atZone(zone);
					ZonedDateTime to = date.atTime(span[1]).atZone(zone);
					// Spans already over are skipped; a start before the span jumps to its start.
					if (!t.isBefore(to))
						continue;
					if (t.isBefore(from))
						t = from;
					Duration free = Duration.between(t, to);
					// Takes the smaller of the span's remaining time and what is left. E.g. t
					// 16:00, span ending 17:00, 90 minutes left: 60 are used and 30 carry to the
					// next working span.
					Duration used = free.compareTo(left) < 0 ? free : left;
					t = t.plus(used);
					left = left.minus(used);
					// Finishing exactly at a span's end returns that end, not the next span's
					// start.
					if (left.isZero())
						break;
				}
			}
			// The next pass starts at midnight of the next day; the spans then move t to their
			// start.
			if (!left.isZero())
				t = date.plusDays(1).atStartOfDay(zone);
		}
		return Date.from(t.toInstant());
	}

	/** The URI of the stored calendar thing, or null while the calendar is not stored. */
	public String getID()
	{
		return id;
	}

	/**
	 * Package-private; set by CalendarManager.storeCalendar once the thing is created.
	 */
	void setID(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public String getAlias()
	{
		return alias;
	}

	public String getTimeZone()
	{
		return timeZone;
	}

	public String getHolidays()
	{
		return holidays;
	}

	/**
	 * As given to the constructor, trimmed, and empty when none; an empty working week still
	 * parses as the default week.
	 */
	public String getWorkdays()
	{
		return workdays;
	}
}
