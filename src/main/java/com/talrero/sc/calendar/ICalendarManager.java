package com.talrero.sc.calendar;

/**
 * Loads and stores calendars. Close it when done.
 */
public interface ICalendarManager extends AutoCloseable
{
	/**
	 * @return the calendar, or null when there is none with this ID
	 */
	public ICalendar getCalendarByID(String calendarID);

	/**
	 * @return the calendar, or null when there is none with this alias
	 */
	public ICalendar getCalendarByAlias(String alias);

	/**
	 * @return the ID of the calendar used where none is named, or null when none is set
	 */
	public String getDefaultCalendarID();

	/**
	 * Stores the calendar in the named storage, creating or replacing it.
	 */
	public void storeCalendar(String storage, IWorkdayCalendar calendar) throws Exception;

	/**
	 * Declared without throws, so try-with-resources needs no catch for a checked exception from
	 * close.
	 */
	@Override
	public void close();
}
