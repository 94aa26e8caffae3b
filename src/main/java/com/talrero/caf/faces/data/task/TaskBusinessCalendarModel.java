package com.talrero.caf.faces.data.task;

import com.talrero.sc.calendar.CalendarSystemFactory;
import com.talrero.sc.calendar.ICalendar;
import com.talrero.sc.calendar.ICalendarManager;
import com.talrero.sc.calendar.IWorkdayCalendar;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request bean of a schedule rule: the moment that lies a number of working days, hours and
 * minutes after a base date, counted in a business calendar. The corporate calendar is used
 * unless useUserPersonalCalendar asks for the user's own one. Without any calendar the time is
 * added as plain calendar time.
 */
public class TaskBusinessCalendarModel implements Serializable
{
	private static final long serialVersionUID = -6395870254416223513L;

	/** Prefix of corporate calendar references in the bean configuration. */
	private static final String CALENDAR_PREFIX = "buscal.";

	private static final Logger logger = LoggerFactory.getLogger(TaskBusinessCalendarModel.class);

	private Date baseDateTime;
	private int baseAdjustment;
	private int workdays;
	private int workhours;
	private int workminutes;
	private String corporateCalendar;
	private String userCalendar;
	private boolean useUserPersonalCalendar;

	public Date getBaseDateTime()
	{
		return baseDateTime;
	}

	public void setBaseDateTime(Date baseDateTime)
	{
		this.baseDateTime = baseDateTime;
	}

	/**
	 * Minutes added to the base date, as plain time, before the working time is counted.
	 */
	public int getBaseAdjustment()
	{
		return baseAdjustment;
	}

	public void setBaseAdjustment(int baseAdjustment)
	{
		this.baseAdjustment = baseAdjustment;
	}

	public int getWorkdays()
	{
		return workdays;
	}

	public void setWorkdays(int workdays)
	{
		this.workdays = workdays;
	}

	public int getWorkhours()
	{
		return workhours;
	}

	public void setWorkhours(int workhours)
	{
		this.workhours = workhours;
	}

	public int getWorkminutes()
	{
		return workminutes;
	}

	public void setWorkminutes(int workminutes)
	{
		this.workminutes = workminutes;
	}

	/**
	 * ID or alias of the corporate calendar, optionally prefixed with "buscal.".
	 */
	public String getCorporateCalendar()
	{
		return corporateCalendar;
	}

	public void setCorporateCalendar(String corporateCalendar)
	{
		this.corporateCalendar = corporateCalendar;
	}

	/**
	 * ID of the user's personal calendar.
	 */
	public String getUserCalendar()
	{
		return userCalendar;
	}

	public void setUserCalendar(String userCalendar)
	{
		this.userCalendar = userCalendar;
	}

	public boolean isUseUserPersonalCalendar()
	{
		return useUserPersonalCalendar;
	}

	public void setUseUserPersonalCalendar(boolean useUserPersonalCalendar)
	{
		this.useUserPersonalCalendar = useUserPersonalCalendar;
	}

	/**
	 * @return the scheduled moment, or null while no base date is set
	 */
	public Date getResultDateTime()
	{
		if (baseDateTime == null)
			return null;
		// Uses the default time zone. In the fallback, adding days keeps the wall clock time
		// across daylight-saving changes.
		Calendar base = Calendar.getInstance();
		base.setTime(baseDateTime);
		// Applied as plain minutes before the calendar, so base 17:30 with adjustment 60 starts
		// the count at 18:30 even outside working hours.
		base.add(Calendar.MINUTE, baseAdjustment);

		IWorkdayCalendar calendar = findCalendar();
		if (calendar != null)
			return calendar.addWorkingTime(base.getTime(), workdays, workhours, workminutes);

		// The fallback counts every day. E.g. 16:00 with 1 day, 2 hours and 30 minutes gives 18:30
		// the next day, weekends included. Negative values move back.
		base.add(Calendar.DAY_OF_MONTH, workdays);
		base.add(Calendar.HOUR_OF_DAY, workhours);
		base.add(Calendar.MINUTE, workminutes);
		return base.getTime();
	}

	private IWorkdayCalendar findCalendar()
	{
		// The personal calendar is used only when asked for and set; an empty personal ID falls
		// back to the corporate one.
		String reference = useUserPersonalCalendar && userCalendar != null && !userCalendar.isEmpty() ? userCalendar : corporateCalendar;
		if (reference == null || reference.isEmpty())
			return null;
		// With the prefix stripped, "buscal.X" and "X" name the same calendar.
		if (reference.startsWith(CALENDAR_PREFIX))
			reference = reference.substring(CALENDAR_PREFIX.length());
		// Try-with-resources closes the manager on every path, including the early return.
		try (ICalendarManager cm = CalendarSystemFactory.getCalendarSystem().getCalendarManager())
		{
			// The ID is tried before the alias. A calendar that is not a workday calendar counts
			// as not found.
			ICalendar calendar = cm.getCalendarByID(reference);
			if (calendar == null)
				calendar = cm.getCalendarByAlias(reference);
			if (calendar instanceof IWorkdayCalendar)
				return (IWorkdayCalendar) calendar;
			logger.warn("Business calendar " + reference + " not found; working time is counted as plain time");
		}
		catch (RuntimeException e)
		{
			// Only runtime failures are caught; the result then falls back to plain time instead
			// of failing the page.
			logger.warn("Business calendar " + reference + " is not available: " + e.getMessage());
		}
		return null;
	}
}
