/*
 * Keeps the list of schedule ids and creates, removes, finds and fires schedules, as an OSGi
 * component bound to the default meta context. activate registers the service with that context
 * and then runs init, which loads every schedule id, starts a SchedPubService and subscribes to
 * schedule update events. schedule and unschedule change the list directly and raise a
 * ScheduleUpdateEvent with operation 1 or 2. onEvent applies only non-local events, so updates
 * made elsewhere reach this list. Times come from the database clock through getDbTimeMillis,
 * which falls back to the local clock when the query fails.
 */
package com.talrero.portal.service.meta2.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.IMetaComponent;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IScheduleService;
import com.talrero.portal.service.meta2.IScheduleUpdateEvent;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.system.ISchedule;
import com.talrero.portal.service.meta2.system.IScheduleEvent;
import com.talrero.portal.service.meta2.system.impl.ScheduleEvent;
import com.talrero.portal.service.meta2.system.schedpub.ISchedPubService;
import com.talrero.portal.service.meta2.system.schedpub.impl.SchedPubService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.meta2.util.ResultSetUtil;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.date.DateFields;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Types;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;

/**
 * The immediate flag makes Declarative Services activate the component without waiting for a
 * consumer.
 */
@Component(service =
{ IScheduleService.class, IMetaComponent.class }, property =
{ "name:String=Schedule Service", "metaContext:String=default" }, immediate = true)
public class ScheduleService extends MetaComponent implements IScheduleService, IScheduleUpdateEvent.IListener
{
	private Logger logger = LoggingUtils.getLogger("schedule", this.getClass());

	// Loaded in init, changed by schedule, unschedule and remote update events, and set to null by
	// shutdown.
	protected IThingIDList m_schedules = null;

	ISchedPubService sps = null;

	// Only logs, but as a static mandatory reference by default it keeps the component from
	// activating until an event system is available.
	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem)
	{
		if (logger.isTraceEnabled())
		{
			logger.trace("Bound IEventContainerSupport");
		}
	}

	@Reference(target = "(name=default)")
	protected void bindMetaContext(IMetaContext metaContext)
	{
		if (logger.isTraceEnabled())
		{
			logger.trace("Bound IMetaContext(name=default)");
		}
		setMetaContext(metaContext);
	}

	protected void unbindMetaContext(IMetaContext metaContext)
	{
		if (logger.isTraceEnabled())
		{
			logger.trace("Unbound IMetaContext(name=default)");
		}
		setMetaContext(null);
	}

	@Override
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		if (logger.isInfoEnabled())
		{
			logger.info("Activating service");
		}
		((MetaContext) getMetaContext()).setScheduleService(this);
		// Runs after the context has been given this service, then wraps the DS config and runs
		// the services phase of init.
		OsgiServiceComponentData data = new OsgiServiceComponentData(config, null, this);
		init(data, "services");
	}

	@Override
	@Deactivate
	protected void deactivate()
	{
		if (logger.isInfoEnabled())
		{
			logger.info("Deactivating service");
		}
		((MetaContext) getMetaContext()).setScheduleService(null);
		// Runs after the context's link to this service has been cleared.
		shutdown();
	}

	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException
	{
		super.init(componentData, phase);
		try
		{
			// A MetaException while loading the ids, or from the publishing service's init, is
			// reported as InitializationException POP.004.0016 with its message.
			m_schedules = ResultSetUtil.basicPagedThingList(0, -1, new Object[]
			{ ISqlWorker.INTEGER_NULL }, "spSchedule_listIDs", mc);
			sps = new SchedPubService(mc);
			sps.init(componentData, phase);
			// Subscribes only once m_schedules exists, because onEvent writes to it.
			IScheduleUpdateEvent.Listeners.add(this);
		}
		catch (MetaException e)
		{
			throw new InitializationException(Service.class, "POP.004.0016", new Object[]
			{ e.getMessage() }, 1);
		}
	}

	@Override
	public void shutdown()
	{
		if (sps != null)
		{
			sps.shutdown();
		}
		// Stops listening before the list is dropped.
		IScheduleUpdateEvent.Listeners.remove(this);
		m_schedules = null;
		super.shutdown();
	}

	public void onEvent(IScheduleUpdateEvent ev)
	{
		// local events were already applied by schedule() / unschedule()
		if (ev.isLocalEvent())
		{
			return;
		}
		// Operation 1 adds the id, 2 removes it, and any other code is ignored.
		switch (ev.getOperation())
		{
			case 1:
				m_schedules.add(ev.getScheduleID());
				break;
			case 2:
				m_schedules.remove(ev.getScheduleID());
				break;
		}
	}

	@Override
	public ISchedPubService getSchedPubService()
	{
		return sps;
	}

	@Override
	public IThingID schedule(IThingID ownerID, String every, String timeat, String eventname) throws MetaException
	{
		return schedule(ownerID, every, timeat, eventname, null);
	}

	@Override
	public IThingID schedule(IThingID ownerID, String every, String timeat, String eventname, String callbackReference)
			throws MetaException
	{
		checkThingID(ownerID);
		// Validated before the thing is created, so a bad every or timeat string leaves no
		// schedule behind.
		validateScheduleInfo(every, timeat);

		ISchedule sched = (ISchedule) mc.getThingService().createThing("schedule", null, ownerID).getThing();

		// if callbackReference is used, it is passed along when the schedule event fires.
		if (callbackReference != null)
		{
			sched.setInfo(callbackReference);
		}
		sched.setScheduleInfo(every, timeat, eventname);

		// compute next time
		long nextTime = sched.computeNextTime(getDbTimeMillis());
		// The next fire time is computed from database time, not this machine's clock, unless the
		// database query fails.
		sched.setNextTime(nextTime);

		// Logged as java.sql.Date, whose text shows only the date part.
		logger.info("ScheduleService.schedule() : Next time={}", new Date(nextTime));
		IThingID id = sched.getThingID();
		// Added locally before the event is raised, and this service skips the local copy when it
		// arrives in onEvent.
		m_schedules.add(id);
		ScheduleUpdateEvent ev = new ScheduleUpdateEvent(id, 1);
		ev.raise();

		return id;
	}

	@Override
	public void unschedule(IThingID scheduleID) throws MetaException
	{
		// Removed from the list before the thing is destroyed, so if destroy throws, the id is
		// already gone and no event is raised.
		m_schedules.remove(scheduleID);
		scheduleID.getThing().destroy();
		ScheduleUpdateEvent ev = new ScheduleUpdateEvent(scheduleID, 2);
		ev.raise();
	}

	@Override
	public IThingIDList getSchedules()
	{
		return m_schedules;
	}

	@Override
	public ISchedule getSchedule(IThingID id)
	{
		return (ISchedule) id.getThing();
	}

	@Override
	public IThingID getNextID() throws MetaException
	{
		// uses the database time rather than the local clock
		try (ISqlWorker worker = mc.createWorker())
		{
			int[] returnTypes = new int[]
			{ Types.INTEGER };

			// Sends the current database time as a BigDecimal and reads one INTEGER out value; a
			// null result and an id of 0 both mean no schedule and return null.
			Object[] values = worker.executeQueryProcOut("spSchedule_next", new Object[]
			{ BigDecimal.valueOf(getDbTimeMillis()) }, returnTypes);
			if (values == null)
			{
				return null;
			}

			int num = Atomic.getInt(values[0]);
			if (num == 0)
			{
				return null;
			}

			return mc.getThingIDService().createThingID("schedule", num);
		}
		catch (Exception e)
		{
			throw new MetaException(e);
		}
	}

	@Override
	public void fireScheduledEvent(IThingID scheduleID) throws MetaException
	{
		ISchedule schedule = (ISchedule) scheduleID.getThing();
		// The event carries the schedule's event name and its info, which schedule() sets only
		// when a callbackReference was given.
		IScheduleEvent e = new ScheduleEvent(scheduleID, schedule.getEventName(), schedule.getInfo());
		e.raise();
	}

	@Override
	public long getDbTimeMillis()
	{
		long dbTimeMillis = 0;
		try (ISqlWorker worker = mc.createWorker())
		{
			Object[] result = worker.executeQueryProcOut("spJMSGetSqlTime", new Object[]
			{ "", "UTC" }, new int[0]);
			// Any failure here, including a null or non-Long first value, falls back to
			// System.currentTimeMillis, so callers get the local time instead of an exception.
			dbTimeMillis = (Long) result[0];
		}
		catch (Exception e)
		{
			// error getting database time
			// we return the system time as a fail safe
			dbTimeMillis = System.currentTimeMillis();
		}
		return dbTimeMillis;
	}

	protected void validateScheduleInfo(String every, String timeat) throws MetaException
	{
		try
		{
			// Strings that notEmpty rejects are not parsed; a parse result is discarded, and only
			// a failure counts, reported as POP.004.0036 with both strings.
			if (StringTools.notEmpty(every))
			{
				DateFields.parse(every);
			}
			if (StringTools.notEmpty(timeat))
			{
				DateFields.parse(timeat);
			}
		}
		catch (Exception e)
		{
			throw new MetaException(Service.class, "POP.004.0036", new Object[]
			{ every, timeat });
		}
	}
}
