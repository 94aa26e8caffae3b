package com.talrero.sc.calendar.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.portlet.wm_xt_calendar.CalendarThing;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.sc.calendar.ICalendar;
import com.talrero.sc.calendar.ICalendarManager;
import com.talrero.sc.calendar.IWorkdayCalendar;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads calendars from their wm_xt_calendar things (by URI or by lookup name) and stores them as that thing,
 * made or updated in the name of the manager's user.
 */
public class CalendarManager implements ICalendarManager
{
	/** The portal alias of the calendar used when a caller names none. */
	public static final String DEFAULT_CALENDAR_ALIAS = "calendar.default";

	/**
	 * The portal context (the manager's user) that storeCalendar creates and updates things as.
	 */
	private final IContext context;

	/** The worker of the lookups by lookup name, opened on the first and closed with the manager. */
	private ISqlWorker worker;

	CalendarManager(IContext context)
	{
		this.context = context;
	}

	/**
	 * @return the calendar of the wm_xt_calendar thing with this URI (or alias), or null when it names none
	 */
	public ICalendar getCalendarByID(String calendarID)
	{
		// Null and empty mean no calendar rather than an error, and acquireURI is not called for
		// them.
		if (calendarID == null || calendarID.isEmpty())
			return null;
		try
		{
			IURI uri = PortalSystem.getPortalSystem().acquireURI(calendarID);
			// A URI that is not a thing ID, or whose thing no longer exists, counts as no
			// calendar.
			if (!(uri instanceof IThingID) || !((IThingID) uri).exists())
				return null;
			IThing thing = ((IThingID) uri).getThing();
			if (!(thing instanceof CalendarThing))
				return null;
			CalendarThing cal = (CalendarThing) thing;
			ICalendar calendar = cal.getCalendar();
			// The parsed calendar is kept on the thing through setCalendar, so later reads of the
			// same thing object skip parsing. A bad time zone, holiday or working week throws
			// IllegalArgumentException here.
			if (calendar == null)
			{
				calendar = new WorkdayCalendar(uri.toString(), cal.getName(), cal.getLookupName(), cal.getTimeZone(),
						cal.getHolidayCal(), cal.getWorkdayCal());
				cal.setCalendar(calendar);
			}
			return calendar;
		}
		catch (PortalException e)
		{
			// ICalendarManager declares no exceptions here, so the checked PortalException is
			// rethrown unchecked.
			throw new IllegalStateException("Calendar " + calendarID + " cannot be read", e);
		}
	}

	/**
	 * @return the calendar whose lookup name is the alias, or null when there is none
	 */
	public ICalendar getCalendarByAlias(String alias)
	{
		if (alias == null || alias.isEmpty())
			return null;
		try
		{
			// The worker stays open for later alias lookups; close() releases it.
			if (worker == null)
				worker = DataManager.createWorker();
			// Lookup names need not be unique. ORDER BY ID makes the lowest ID that still resolves
			// to a calendar win; rows that resolve to none are passed over.
			ResultSet rs = worker.executeQuery("SELECT ID FROM T_WM_XT_CALENDAR WHERE LOOKUPNAME = ? ORDER BY ID",
					new Object[] { alias }, null);
			while (rs.next())
			{
				IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
				// The integer row ID is turned into a thing ID and read through getCalendarByID,
				// so the calendar is cached on the thing the same way.
				IThingID id = mm.getDefaultContext().getThingIDService().convertToCurrentFormat(rs.getInt(1));
				ICalendar calendar = getCalendarByID(id.toString());
				if (calendar != null)
					return calendar;
			}
			return null;
		}
		catch (PortalException | SQLException e)
		{
			throw new IllegalStateException("Calendar " + alias + " cannot be looked up", e);
		}
	}

	/**
	 * @return the URI of the calendar at the alias calendar.default, or null when that alias is not set
	 */
	public String getDefaultCalendarID()
	{
		try
		{
			IURI uri = PortalSystem.getPortalSystem().acquireURI(DEFAULT_CALENDAR_ALIAS);
			// Only the alias is resolved; whether it names a calendar thing is not checked here.
			return uri == null ? null : uri.toString();
		}
		catch (PortalException e)
		{
			throw new IllegalStateException("The default calendar cannot be looked up", e);
		}
	}

	/**
	 * A calendar not stored yet becomes a new wm_xt_calendar thing in the container the storage (an alias or URI)
	 * names; a stored one has its thing updated.
	 */
	public void storeCalendar(String storage, IWorkdayCalendar calendar) throws Exception
	{
		// Only WorkdayCalendar can be stored; any other IWorkdayCalendar fails this cast with
		// ClassCastException.
		WorkdayCalendar wc = (WorkdayCalendar) calendar;
		Map<String, Object> props = new HashMap<>();
		// A null alias is stored as an empty lookup name.
		props.put(CalendarThing.PROPERTY_LOOKUPNAME, wc.getAlias() == null ? "" : wc.getAlias());
		props.put(CalendarThing.PROPERTY_TIMEZONE, wc.getTimeZone());
		props.put(CalendarThing.PROPERTY_HOLIDAYCAL, wc.getHolidays());
		props.put(CalendarThing.PROPERTY_WORKDAYCAL, wc.getWorkdays());
		IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		// A null ID means not stored yet: a thing is created in the storage container. Otherwise
		// the thing at the ID is updated and storage is ignored.
		if (wc.getID() == null)
		{
			IURI container = PortalSystem.getPortalSystem().acquireURI(storage);
			if (!(container instanceof IThingID))
				throw new PortalException("No calendar storage " + storage);
			props.put("name", wc.getName());
			props.put("xtype", CalendarThing.DBO_NAME);
			IThingID made = ((IContainerPolicy) bpm.getBizPolicy("folder")).createChild(context, (IThingID) container, props);
			// With the ID set, a later storeCalendar with the same object updates the thing
			// instead of creating another.
			wc.setID(made.toString());
		}
		else
		{
			((IBasicPolicy) bpm.getBizPolicy("basic")).updateProperties(context,
					PortalSystem.getPortalSystem().acquireURI(wc.getID()), props);
		}
	}

	public void close()
	{
		// Safe to call more than once; a later alias lookup opens a new worker.
		if (worker != null)
		{
			worker.close();
			worker = null;
		}
	}
}
