package com.talrero.sc.calendar.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.sc.calendar.CalendarSystemFactory;
import com.talrero.sc.calendar.ICalendarBuilder;
import com.talrero.sc.calendar.ICalendarManager;
import com.talrero.sc.calendar.ICalendarSystem;
import com.talrero.sc.calendar.IWorkdayCalendar;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * The business calendar system over the portal's wm_xt_calendar things; installs itself in
 * CalendarSystemFactory when the component starts.
 */
@Component(service = ICalendarSystem.class, immediate = true)
public class CalendarSystem implements ICalendarSystem, ICalendarBuilder
{
	/**
	 * Installs this instance as the one CalendarSystemFactory gives out; deactivate clears it so a
	 * stopped component is not handed out.
	 */
	@Activate
	protected void activate()
	{
		CalendarSystemFactory.setCalendarSystem(this);
	}

	@Deactivate
	protected void deactivate()
	{
		CalendarSystemFactory.setCalendarSystem(null);
	}

	/** A manager acting for the user of the current thread or request. */
	public ICalendarManager getCalendarManager()
	{
		try
		{
			// Each call gives a new manager, which the caller must close.
			return new CalendarManager(ContextFactory.acquireContext(true));
		}
		catch (PortalException e)
		{
			throw new IllegalStateException("No context for the calendar manager", e);
		}
	}

	/** A manager acting for the user of this ID (the user name). */
	public ICalendarManager getCalendarManager(String user)
	{
		try
		{
			return new CalendarManager(ContextFactory.acquireContext(user));
		}
		catch (PortalException e)
		{
			throw new IllegalStateException("No context for the calendar user " + user, e);
		}
	}

	public ICalendarBuilder getCalendarBuilder()
	{
		return this;
	}

	public IWorkdayCalendar createWorkdayCalendar(String alias, String name, String timeZoneID)
	{
		// No ID yet, so storeCalendar creates a thing. Empty holidays and working week mean no
		// holidays and MON-FRI 09:00-17:00; an empty time zone means the JVM default zone.
		return new WorkdayCalendar(null, name, alias, timeZoneID, "", "");
	}
}
