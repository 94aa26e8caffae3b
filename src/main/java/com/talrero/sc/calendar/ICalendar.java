/*
 * A stored calendar, known by its ID and display name.
 */
package com.talrero.sc.calendar;

public interface ICalendar
{
	public String getID();

	public String getName();
}
