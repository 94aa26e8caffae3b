package com.talrero.sc.calendar;

/**
 * Gives access to the business calendar system installed by the calendar component.
 */
public class CalendarSystemFactory
{
	private static volatile ICalendarSystem calendarSystem;

	public static void setCalendarSystem(ICalendarSystem system)
	{
		// Passing null uninstalls the system, and getCalendarSystem throws again.
		calendarSystem = system;
	}

	/**
	 * @throws IllegalStateException while no calendar system is installed
	 */
	public static ICalendarSystem getCalendarSystem()
	{
		// The field is read once, so a concurrent set to null cannot come between the check and
		// the return.
		ICalendarSystem system = calendarSystem;
		if (system == null)
			throw new IllegalStateException("No business calendar system is installed");
		return system;
	}
}
