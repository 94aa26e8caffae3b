package com.talrero.sc.calendar;

/**
 * Entry point of the business calendar system.
 */
public interface ICalendarSystem
{
	/**
	 * A manager acting for the current user.
	 */
	public ICalendarManager getCalendarManager();

	/**
	 * A manager acting for the given user.
	 */
	public ICalendarManager getCalendarManager(String user);

	/**
	 * Calendars from the builder are not stored until a manager's storeCalendar is called.
	 */
	public ICalendarBuilder getCalendarBuilder();
}
