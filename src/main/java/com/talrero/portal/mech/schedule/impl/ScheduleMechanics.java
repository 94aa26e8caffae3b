package com.talrero.portal.mech.schedule.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.IScheduleManagementEvent;
import com.talrero.portal.event.impl.ScheduleManagementEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.mech.schedule.IScheduleMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.impl.BasicMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IScheduleService;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.subscription.ISubscriber;
import com.talrero.portal.service.meta2.subscription.ISubscription;
import com.talrero.portal.service.meta2.subscription.ISubscriptionService;
import com.talrero.portal.service.meta2.system.ISchedule;
import com.talrero.portal.service.meta2.system.impl.DateTimeStringUtil;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.view.system.IScheduleView;
import com.talrero.portal.service.meta2.view.system.impl.ScheduleView;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.TemporaryListViewFactory;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.ObjectUtil;

import java.util.Comparator;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
    service = {
        IScheduleMechanics.class,
        IMechanics.class
    },
    property = {
        "name:String=schedule", 
        "category:String=schedule"
    },
    immediate = true
)

public class ScheduleMechanics extends BasicMechanics
	implements IScheduleMechanics
{
	private Logger logger = LoggerFactory.getLogger(getClass()); 

	public static final String INTERVAL = "interval";
	public static final String TIMEAT = "timeat";
	protected IThingID SCHEDULE_XTYPE_ID = null;
	private IMetaContext metaCtx = null;
	
	@Reference(target = "(name=default)")
	protected void bindMetaContext(IMetaContext metaContext)
	{
		if(logger.isTraceEnabled())
		{
			logger.trace("Bound IThingIDService");
		}
		this.metaCtx = metaContext;
	}
	
	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}
	
	@Override
	@Deactivate
	protected void deactivate() 
	{
		super.deactivate();
	}
		
	/**
	 * Initialize this instance
	 * initialize the XType ID for Schedules
	 */
	@Override
	public void init(IComponentData componentData, String phase)
		throws InitializationException
	{
		super.init(componentData, phase);
		initXType();
	}

	/**
	 * Initialize the XType ID for Schedules
	 */
	void initXType()
	{
		// Needs metaCtx already bound by the reference, so init must run after bindMetaContext;
		// otherwise this throws.
		this.SCHEDULE_XTYPE_ID = metaCtx.getThingIDService().createThingID(
			"xtype",
			metaCtx.getXTypeService().getXTypeID("schedule"));
	}
	
	/**
	 * Shutdown this instance
	 */
	@Override
	public void shutdown() {
		// Cleared on shutdown, so canCreate and checkCreate pass a null XType until init runs
		// again.
		this.SCHEDULE_XTYPE_ID = null;
		super.shutdown();
	}
	
	/**
	 * Create a paging cookie
	 * Uses default start, pageSize, sort, and order if the user does not have them defined
	 * @param itemId An IThingID for this cookie
	 * @param userId An IThingID for the user to create the paging cookie
	 * @param view The view to hold for this paging cookie
	 * @param start The offset into the list to start
	 * @param pageSize The number of items to page at a time
	 * @param sort The sort field to use for this cookie
	 * @param order The ordering to use for this cookie
	 * @return a new IPagingCookie, or null if itemId is not an IThingID
	 * @throws PortalException
	 */
	@Override
	public IPagingCookie createPagingCookie(IURI itemId, IThingID userId, String view, int start, int pageSize,
		String sort, String order) throws PortalException
	{
		IPagingCookie cookie = null;
		if (itemId instanceof IThingID)
		{
			IThingID thingId = (IThingID)itemId;
			//do the create
			cookie = createPagingCookie(thingId);
			cookie.setResourceID(itemId);
			cookie.setView(view);
			cookie.setUserID(userId);
			// Zero is treated as unset; start is 1-based, as sortScheduleList relies on when
			// computing the page end.
			if (start == 0)
			{
				start = 1;
			}
			if (pageSize == 0)
			{
				// Get the default value.
				IUserMechanics user = (IUserMechanics)getManager().getMechanics(userId);
				// A zero page size falls back first to the user's own setting, then to 10 if the
				// user has none.
				pageSize = user.getPageSize(userId);
				if (pageSize == 0)
				{
					pageSize = 10;
				}
			}
			if (sort == null)
			{
				sort = "name";
			}
			if (order == null)
			{
				order = "ascending";
			}
			cookie.setStart(start);
			cookie.setPageSize(pageSize);
			cookie.setSort(sort);
			cookie.setOrder(order);
		}
		return cookie;
	}

	/**
	 * Create a paging cookie
	 * @param thingId The IThingID for the Thing to create a paging cookie on
	 * @return a new paging cookie
	 * @throws PortalException
	 */
	@Override
	protected IPagingCookie createPagingCookie(IThingID thingId) throws PortalException
	{
		return thingId.getMetaContext().getViewService().createCookie();
	}
	
	/**
	 * Test if we can create a schedule
	 * @param userID - The IThingID of the user to check against
	 * @param capabilities - An optional Map of capabilities to test against
	 * @return whether or not we can create a schedule
	 * @throws PortalException
	 */
    public boolean canCreate(IThingID userID, Map<?,?> capabilities)
		throws PortalException
	{
		// The capabilities map is ignored; the check depends only on the schedule XType and the
		// user.
		return super.canCreate(SCHEDULE_XTYPE_ID, userID);
	}
	
	/**
	 * Check if we are allowed to create a schedule
	 * @param userID - The IThingID of the user to check against
	 * @param capabilities - An optional Map of capabilities to test against
	 * @throws PortalException
	 * @throws PortalAccessException If we cannot create a schedule
	 */
	@Override
    public void checkCreate(IThingID userID, Map<?,?> capabilities)
		throws PortalException, PortalAccessException
	{
		super.checkCreate(SCHEDULE_XTYPE_ID, userID);
	}
	
	/**
	 * Create a new schedule
	 * Does not verify that we are allowed to create a schedule
	 * @param ownerID - The IThingID of the owner
	 * @param interval - The interval "xdays", or "n" where n is in milliseconds
	 * @param timeAt - The time the schedule should start "hh:mm:ss", where hh is 0-24, mm and 
	 * ss are miuntes and seconds and are optional
	 * @param eventName - The event name to use for this schedule
	 * @return An IThingID for the schedule
	 * @throws PortalException
	 */
	@Override
    public IThingID createSchedule(IThingID ownerID, String interval,
		String timeAt, String eventName)
		throws PortalException
	{
		return ownerID.getMetaContext().getScheduleService().schedule(
			ownerID, interval, timeAt, eventName);
	}
	
	/**
	 * Create a new schedule
	 * Does not verify that we are allowed to create a schedule
	 * @param ownerID - The IThingID of the owner
	 * @param interval - The interval "xdays", or "n" where n is in milliseconds
	 * @param timeAt - The time the schedule should start "hh:mm:ss", where hh is 0-24, mm and 
	 * ss are miuntes and seconds and are optional
	 * @param eventName - The event name to use for this schedule
	 * @param callbackInfo - A string whose content will be included as a callback
	 * attachment during the firing event
	 * @return An IThingID for the schedule
	 * @throws PortalException
	 */
    public IThingID createSchedule(IThingID ownerID, String interval,
		String timeAt, String eventName, String callbackInfo)
		throws PortalException
	{
		return ownerID.getMetaContext().getScheduleService().schedule(
			ownerID, interval, timeAt, eventName, callbackInfo);
	}

	/**
	 * Destroy a schedule
	 * @param scheduleID - The IThingID of the Schedule to destroy
	 * @throws PortalException
	 */
	@Override
    public void destroySchedule(IThingID scheduleID) throws PortalException
	{
		scheduleID.getMetaContext().getScheduleService().unschedule(scheduleID);
	}

	/**
	 * Set the properties of a schedule
	 * Empty strings won't change their property
	 * @param scheduleID - The IThingID of the Schedule to set properties on
	 * @param interval - The interval "xdays", or "n" where n is in milliseconds
	 * @param timeAt - The time the schedule should start "hh:mm:ss", where hh is 0-24, mm and 
	 * ss are miuntes and seconds and are optional
	 * @param eventName - The event name to use for this schedule
	 * @throws PortalException
	 */
	@Override
    public void setScheduleProperties(IThingID scheduleID, String interval,
		String timeAt, String eventName)
		throws PortalException
	{
		ISchedule schedule = (ISchedule)scheduleID.getThing();
		// Empty arguments keep the schedule's current values, so a caller can change one field
		// without restating the others.
		timeAt = StringTools.isEmpty(timeAt) ? schedule.getAt() : timeAt;
		interval = StringTools.isEmpty(interval) ? schedule.getEvery() : interval;
		eventName = StringTools.isEmpty(eventName) ? schedule.getEventName() : eventName;
		schedule.setScheduleInfo(interval, timeAt, eventName);
	}

	/**
	 * Set a Schedule to fire next at a certain time
	 * If the time is in the past, it will be set to the current time
	 * @param scheduleID - The IThingID of the schedule to set the time on
	 * @param nextTime - The time to set the schedule in milliseconds since epoch
	 * @throws PortalException
	 */
	@Override
    public void setScheduleNextTime(IThingID scheduleID, long nextTime)
		throws PortalException
	{
		// Past times are clamped to now, so a schedule can never be set to fire earlier than the
		// current moment.
		if (nextTime < System.currentTimeMillis())
		{
			nextTime = System.currentTimeMillis();
		}
		ISchedule schedule = (ISchedule)scheduleID.getThing();
		if (nextTime != schedule.getNextTime())
		{
			// Locked only when the time actually changes, so setting the same time skips the lock.
			schedule.lock();
			try
			{
				schedule.setNextTime(nextTime);
			}
			finally
			{
				schedule.unlock();
			}
		}
	}
	
	/**
	 * Pause a schedule
	 * @param scheduleID - The IThingID of the schedule to pause
	 * @param paused - false to unpause the schedule, true to pause it
	 * @throws PortalException
	 */
	@Override
    public void setSchedulePaused(IThingID scheduleID,
		boolean paused)
		throws PortalException
	{
		ISchedule schedule = (ISchedule)scheduleID.getThing();
		if (paused)
		{
			schedule.pause();
		}
		else
		{
			schedule.resume();
		}
	}
	
	/**
	 * Trigger a schedule
	 * @param scheduleID - The IThingID of the schedule to trigger
	 * @throws PortalException
	 */
	@Override
    public void triggerSchedule(IThingID scheduleID) throws PortalException
	{
		getScheduleService().fireScheduledEvent(scheduleID);
	}
	
	/**
	 * Function used by the list View to read XML data of a View object of this
	 * class
	 * @param view The View object that will be checked
	 * @param property The string representing the target property, and its
	 * return value must in English. Translation will be handled by the
	 * calling ListInstance class
	 * @return the value of a property of the view
	 */
	@Override
	public String getListProperty(IView view, String property) throws PortalException
	{
		IScheduleView schedView = (IScheduleView)view;
		if (property.equals(INTERVAL))
		{
			return DateTimeStringUtil.translateIntervalToPhrase(schedView.getInterval());
		}
		if (property.equals(TIMEAT))
		{
			return DateTimeStringUtil.translateTimeToPhrase(schedView.getTimeAt());
		}
		return super.getListProperty(view, property);
	}
	
	/**
	 * Get the IView for a schedule
	 * The IView for a schedule will not have rights
	 * @param itemId The IThingID of the schedule to get
	 * @return The IView on success
	 * @throws PortalException
	 */
	@Override
    public IView view(IURI itemId)
		throws PortalException
	{
		IView view = null;
		if (itemId instanceof IThingID)
		{
			IThingID thingId = (IThingID)itemId;
			view = new ScheduleView((ISchedule)thingId.getThing(), 
				lookupSubscriberName(thingId));
		}
		return view;
	}

	/**
	 * Get the IView for a schedule, with rights calculated for a user
	 * @param itemId The IThingID of the schedule to get
	 * @pram userId The IThingID of the user to compute rights 
	 * @return The IView on success
	 * @throws PortalException
	 */
	@Override
    public IView view(IURI itemId, IThingID userId)
		throws PortalException
	{
		IView view = null;
		if (itemId instanceof IThingID)
		{
			IThingID thingId = (IThingID)itemId;
			IAccessMechanics access = (IAccessMechanics)getManager().getMechanics(
				"access");
			IRightSet rights = access.getAccessEx(thingId, userId);
			view = new ScheduleView((ISchedule)thingId.getThing(),
				rights.toInt(), userId, lookupSubscriberName(thingId));
		}
		return view;
	}
	
	/**
	 * Return a list of schedules(ISchedule.THINGTYPE) without viewable rights given to caller.
	 * The default 'cookie' contains information to do a 'sort by name' limited to a single page
	 * of up to 10 schedules.
	 */
	@Override
    public IListView<IView> listSchedules(IPagingCookie cookie)
		throws PortalException
	{
		IThingIDList schedules = getScheduleService().getSchedules();		
		IListView<IView> list = TemporaryListViewFactory.acquireListView(schedules.size());
		for (int i = 0; i < schedules.size(); i ++)
		{
			IThingID id = schedules.getThingID(i);
			// Only schedules whose thing state is 1 are listed; others are skipped entirely.
			if(id.getThing().getState() == 1)
			{
				IView view = view(id);
				list.add(view);
			}
		}
		sortScheduleList(list, cookie);
		return list;
	}

    /**
     * Return a list of schedules(ISchedule.THINGTYPE) with viewable rights given to caller.
     * The default 'cookie' contains information to do a 'sort by name' limited to a single page
     * of up to 10 schedules.
     */
    @Override
    public IListView<IView> listSchedules(IThingID userID, IPagingCookie cookie)
		throws PortalException
    {
		IThingIDList schedules = getScheduleService().getSchedules();
		IListView<IView> list = TemporaryListViewFactory.acquireListView(schedules.size());
		for (int i = 0; i < schedules.size(); i++)
		{
			IThingID id = schedules.getThingID(i);
			if(id.getThing().getState() == 1)
			{
				IView view;
				IBasicMechanics mach = (IBasicMechanics)getManager().getMechanics(id);
				// Users who may not view a schedule still get it listed, but through the
				// rights-free view; a null user always gets that view.
				if (userID != null && mach.canView(id, userID, null))
				{
					view = view(id, userID);
				}
				else
				{
					view = view(id);
				}
				list.add(view);
			}
		}
		sortScheduleList(list, cookie);
		return list;
	}

    /**
     * Sort the list of schedules for proper view by interface (page size and order) specified in the cookie
     */
    protected void sortScheduleList(IListView<IView> list, IPagingCookie cookie) throws PortalException
    {
		String sortField = cookie.getSort();
        String sortOrder = cookie.getOrder();
        // The comparator class name comes from the sort field and order pairing; an unknown
        // pairing yields null and fails the whole listing with a PortalException.
        Comparator comp = (Comparator) ObjectUtil.createObject(ScheduleView.ComparatorMap.getComparatorName(sortField, sortOrder));
        if (comp == null)
        {
        	throw new PortalException(Mech.class, "POP.003.0110");
        }
        ((IListView)list).sort(comp);

        // Closes the paging cookie.
        cookie.setTotal(list.size());
        // Start is 1-based, so the last index is start plus page size minus one; with start 1 and
        // page size 10 on a list of 7, end becomes 7.
        int end = cookie.getStart() + cookie.getPageSize() - 1;
        cookie.setEnd(end > list.size() ? list.size() : end);
    }

	/**
	 * Fire a Schedule Create Event
	 * @param scheduleID - the IThingID of the Schedule
	 * @param userID - the IThingID of the User performing the operation
	 * @param status - One of the IEvent State Fields
	 * @throws PortalException
	 */
	@Override
    public void fireScheduleCreateEvent(IThingID scheduleID, IThingID userID,
		int status)
		throws PortalException
	{
		IScheduleManagementEvent event = new ScheduleManagementEvent(
			scheduleID, status, 1, userID);
		event.raise();
	}
	
	/**
	 * Fire a Schedule Destroy Event
	 * @param scheduleID - the IThingID of the Schedule
	 * @param userID - the IThingID of the User performing the operation
	 * @param status - One of the IEvent State Fields
	 * @throws PortalException
	 */
	@Override
    public void fireScheduleDestroyEvent(IThingID scheduleID, IThingID userID,
		int status)
		throws PortalException
	{
		IScheduleManagementEvent event = new ScheduleManagementEvent(
			scheduleID, status, 8, userID);
		event.raise();
	}
	
	/**
	 * Fire a Schedule Update Event
	 * @param scheduleID - the IThingID of the Schedule
	 * @param userID an IThingID of the user making the change
	 * @param status - One of the IEvent State Fields
	 * @throws PortalException
	 */
	@Override
    public void fireScheduleUpdateEvent(IThingID scheduleID, IThingID userID,
		int status)
		throws PortalException
	{
		IScheduleManagementEvent event = new ScheduleManagementEvent(
			scheduleID, status, 4, userID);
		event.raise();
	}

	/**
	 * Convenience functions
	 */
	protected IScheduleService getScheduleService()
	{
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		return mm.getDefaultContext().getScheduleService();
	}
	
	/**
	 * Lookup the name of the current subscriber, if any
	 * @param schedule An IThingId for this schedule
	 * @return The subscriber name, or a localized default if no subscriber
	 */
	protected String lookupSubscriberName(IThingID schedule)
		throws PortalException
	{
		// Defaults to a localized placeholder, which is returned unless every step below finds a
		// subscriber.
		String subscriberName = PortalSystem.localizeMessage(
			Mech.class, "POP.003.0138", null, false);
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		ISubscriptionService subService = mm.getDefaultContext().getSubscriptionService();
		// Only the first subscription is consulted; with several subscribers the name shown is
		// that of whichever one comes first.
		IThingIDList subsForSched = subService.getResourceSubscriptions(
			schedule, 0, 0);
		if (subsForSched != null)
		{
			IThingID thingID = subsForSched.getThingID(0);
			if(thingID != null)
			{
				ISubscription sub = (ISubscription)thingID.getThing();
				if (sub != null)
				{
					ISubscriber subscr = sub.getSubscriber();
					if (subscr != null)
					{
						IGlobalProvider gp =
							PortalSystem.getComponentProvider(IGlobalProvider.class);
						// The name is localized to the portal system locale, not the viewing
						// user's locale.
						subscriberName = subscr.getID().getThing().getName(
							gp.getPortalSystemLocale().getLanguage());
					}
				}
			}
		}
		
		return subscriberName;
	}
}
