package com.talrero.sc.calendar;

/**
 * Builds calendars in memory only; a manager's storeCalendar stores them.
 */
public interface ICalendarBuilder
{
	/**
	 * A new, not yet stored, workday calendar.
	 */
	public IWorkdayCalendar createWorkdayCalendar(String alias, String name, String timeZoneID);
}
