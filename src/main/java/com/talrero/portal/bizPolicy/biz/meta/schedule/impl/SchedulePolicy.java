package com.talrero.portal.bizPolicy.biz.meta.schedule.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.meta.schedule.ISchedulePolicy;
import com.talrero.portal.bizPolicy.biz.view.impl.ViewableContainerPolicy;
import com.talrero.portal.bizPolicy.command.meta.schedule.CreateScheduleCommand;
import com.talrero.portal.bizPolicy.command.meta.schedule.DestroyScheduleCommand;
import com.talrero.portal.bizPolicy.command.meta.schedule.ListSchedulesCommand;
import com.talrero.portal.bizPolicy.command.meta.schedule.SetNextTimeCommand;
import com.talrero.portal.bizPolicy.command.meta.schedule.SetSchedulePausedCommand;
import com.talrero.portal.bizPolicy.command.meta.schedule.SetSchedulePropertiesCommand;
import com.talrero.portal.bizPolicy.command.meta.schedule.TriggerScheduleCommand;
import com.talrero.portal.mech.schedule.IScheduleMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collection;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered both as ISchedulePolicy and as a generic IBizPolicy under the name "schedule", so it
 * can be found either way.
 */
@Component(service = { ISchedulePolicy.class, IBizPolicy.class }, property = {
		"name:String=schedule", "category:String=schedule" }, immediate = true)
public class SchedulePolicy extends ViewableContainerPolicy implements ISchedulePolicy
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Activate
	protected void activate(Map<String,Object> properties) throws InitializationException
	{
		// Activation and deactivation are left entirely to ViewableContainerPolicy.
		super.activate(properties);
	}

	@Deactivate
	protected void deactivate()
	{
		super.deactivate();
	}

	// The reference is never stored; binding only ensures this component activates once an
	// IScheduleMechanics service is available.
	@Reference
	protected void bindScheduleMechanics (IScheduleMechanics s)
	{
		// The trace only records that the mechanics service was bound.
		if ( logger.isTraceEnabled() )
			logger.trace("Bound IScheduleMechanics");
	}

	/**
	 * The constructor. Holds functionality for the ISchedule interface
	 */
	public SchedulePolicy()
	{
		super();
	}

	/* ISchedule interface implementation */
	/**
	 * Creates an instance of a schedule
	 * 
	 * @param context
	 *            The user context
	 * @param interval
	 *            The interval specification
	 * @param timeAt
	 *            The at-time specification
	 * @param eventName
	 *            The name of the event to fire
	 * @return The id of the created schedule
	 * @throws BizException
	 */
	public IThingID createSchedule(IContext context, String interval,
			String timeAt, String eventName) throws BizException
	{
		// Each command name here must match one listed in getWebServiceCommands.
		CreateScheduleCommand createscheduleCommand = (CreateScheduleCommand) getCommand(
				context, "createSchedule");
		// The interval and at-time strings are passed through unparsed; the command is left to
		// validate them.
		return createscheduleCommand.createScheduleCommand(context, interval, timeAt, eventName);
	}

	/**
	 * Destroys an instance of a schedule
	 * 
	 * @param context
	 *            The user context
	 * @param scheduleID
	 *            The schedule's system thing id
	 * @throws BizException
	 */
	public void destroySchedule(IContext context, IThingID scheduleID)
			throws BizException
	{
		DestroyScheduleCommand destroyscheduleCommand = (DestroyScheduleCommand) getCommand(
				context, "destroySchedule");
		destroyscheduleCommand.destroyScheduleCommand(context, scheduleID);
	}

	/**
	 * Sets all the properties of a schedule thing: interval, at and event name.
	 * 
	 * @param context
	 *            The user context
	 * @param scheduleID
	 *            The schedule's system thing id
	 * @param interval
	 *            The interval
	 * @param timeAt
	 *            The at condition
	 * @param eventName
	 *            The event to fire
	 * @throws BizException
	 */
	public void setScheduleProperties(IContext context, IThingID scheduleID,
			String interval, String timeAt, String eventName)
			throws BizException
	{
		SetSchedulePropertiesCommand setschedulepropertiesCommand = (SetSchedulePropertiesCommand) getCommand(
				context, "setScheduleProperties");
		// All three properties are set together in one call.
		setschedulepropertiesCommand.setSchedulePropertiesCommand(context, scheduleID, interval, timeAt,
				eventName);
	}

	/**
	 * Sets a schedule's NextTime property directly.
	 * 
	 * @param context
	 *            The user context
	 * @param scheduleID
	 *            The schedule's system thing id
	 * @param nextTimeSec
	 *            First recurrence second
	 * @throws BizException
	 */
	public void setNextTime(IContext context, IThingID scheduleID,
			long nextTimeSec) throws BizException
	{
		SetNextTimeCommand setnexttimeCommand = (SetNextTimeCommand) getCommand(context,
				"setNextTime");
		// nextTimeSec is in seconds, per the parameter name, not milliseconds.
		setnexttimeCommand.setNextTimeCommand(context, scheduleID, nextTimeSec);
	}

	/**
	 * Pauses or resumes a recurring schedule
	 * 
	 * @param context
	 *            The user context
	 * @param scheduleID
	 *            The schedule's system thing id
	 * @param paused
	 *            True or false
	 * @throws BizException
	 */
	public void setSchedulePaused(IContext context, IThingID scheduleID,
			boolean paused) throws BizException
	{
		SetSchedulePausedCommand cmd = (SetSchedulePausedCommand) getCommand(
				context, "setSchedulePaused");
		// The same command both pauses and resumes, depending on the flag.
		cmd.setSchedulePaused(context, scheduleID, paused);
	}

	/**
	 * Triggers a schedule right now
	 * 
	 * @param context
	 *            The user context
	 * @param scheduleID
	 *            The schedule's system thing id
	 * @throws BizException
	 */
	public void triggerSchedule(IContext context, IThingID scheduleID)
			throws BizException
	{
		TriggerScheduleCommand cmd = (TriggerScheduleCommand) getCommand(
				context, "triggerSchedule");
		// Fires the schedule immediately.
		cmd.triggerSchedule(context, scheduleID);
	}

	/**
	 * Gets all the schedules in the system
	 * 
	 * @param context
	 *            The user context
	 * @param view
	 *            The responding view
	 * @return IListView A list of views of IThing objects
	 * @throws BizException
	 */
	public IListView<IView> listSchedules(IContext context, String view)
			throws BizException
	{
		ListSchedulesCommand cmd = (ListSchedulesCommand)getCommand(context, "listSchedules");
		// view names the view form used for each schedule in the result.
		return cmd.listSchedules(context, view);
	}

	/**
	 * Returns a collection of commands that should be exposed as web services.
	 * 
	 * @param context
	 *            The context of the user requesting the web service commands.
	 * @return A <code>Collection</code> of web service
	 *         <code>IPortalCommand</code>s.
	 */
	public Collection getWebServiceCommands (IContext context)
			throws PortalException
	{
		// The parent's web service commands are kept and the seven schedule commands are appended.
		Collection c = super.getWebServiceCommands(context);
		// The collection must accept add(); a new schedule operation needs a line here to be
		// exposed as a web service.
		c.add(getCommand(context, "createSchedule"));
		c.add(getCommand(context, "destroySchedule"));
		c.add(getCommand(context, "setScheduleProperties"));
		c.add(getCommand(context, "setNextTime"));
		c.add(getCommand(context, "setSchedulePaused"));
		c.add(getCommand(context, "triggerSchedule"));
		c.add(getCommand(context, "listSchedules"));
		return c;
	}
}
