package com.talrero.sc.calendar;

import java.util.Date;

/**
 * A calendar of working days and hours.
 */
public interface IWorkdayCalendar extends ICalendar
{
	/**
	 * The moment reached by adding the given working time to base, counting only the working
	 * hours of this calendar.
	 */
	public Date addWorkingTime(Date base, int days, int hours, int minutes);
}
