package com.talrero.sc.calendar.impl;

import com.talrero.sc.calendar.ICalendar;

/**
 * A stored object that keeps the calendar built from it.
 */
public interface ICalendarObject
{
	/**
	 * Null until a calendar has been set on the object.
	 */
	public ICalendar getCalendar();

	public void setCalendar(ICalendar calendar);
}
