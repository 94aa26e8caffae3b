package com.talrero.portal.bizPolicy.command.meta.schedule;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.schedule.IScheduleMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * SetNextTimeCommand is responsible for setting the next run time of a schedule.
 *
 */
@Component(
  service = ICommand.class,
  property = {
    "name:String=setNextTime",
    "category:String=schedule",
    "securityRealm:String=securityrealm.command.restricted",
    "axsrft:Boolean=true"
  },
  immediate = true
)
public class SetNextTimeCommand extends Command
{
	/** The command name this command handles. */
	public static final String COMMAND_NAME = "setNextTime";

    /**
     * Initialize the command.
     * 
     * @param config config arguments.
     */
    @Override
	@Activate
    protected void activate(Map<String, Object> config)
    	throws InitializationException
    {
    	super.activate(config);
    }

    /**
     * Deactivate this command when turned off.
     */
    @Override
	@Deactivate
    protected void deactivate()
    {
    	super.deactivate();
    }

	/**
	 * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
	 */
	protected String getCommandBeanClassName()
	{
		return SetNextTimeCommandBean.class.getName();
	}

	/**
	 * Returns void.
	 * 
	 * @see com.talrero.portal.bizPolicy.command.ICommand#getReturnType()
	 */
	public Class<?> getReturnType()
	{
		return void.class;
	}

	/**
	 * @see com.talrero.portal.bizPolicy.command.ICommand#handle(IContext, ICommandBean)
	 */
	public Object handle(IContext context, ICommandBean commandBean)
	throws BizException
	{
		// The bean must be a SetNextTimeCommandBean, or the cast throws ClassCastException.
		SetNextTimeCommandBean setnexttimeCommandBean = (SetNextTimeCommandBean) commandBean;
		setNextTimeCommand(
				context, 
				setnexttimeCommandBean.getScheduleID(), 
				setnexttimeCommandBean.getNextTime());
		// The command has no result, matching the void return type.
		return null;
	}
	
	/**
	 * Set the next time of a schedule.
	 *
	 * @param context - denotes the entity invoking the operation
	 * @param scheduleID - ID of the schedule
	 * @param nextTime - the next time for the schedule
	 * @throws BizException a portal exception occurred.
	 */
	public void setNextTimeCommand(IContext context, IThingID scheduleID, long nextTime)
	throws BizException
	{
		try 
		{
		    /** GET MECHANICS THIS COMMAND BEANS WORKS WITH */
			IScheduleMechanics scheduleMechanics = (IScheduleMechanics) getMechanics("schedule");

			/** CHECK ACCESS ON THIS OPERATION */
			checkAccess(context, scheduleID, scheduleMechanics);

			/** DO WORKFLOW CHECK */
			if (!checkWorkflow(context, scheduleMechanics)) return;

			/** PERFORM OPERATION */
			setNextTimeCommand(scheduleID, nextTime, scheduleMechanics);

			/** FIRE EVENTS */
			fireEvents(context, scheduleID, scheduleMechanics);

			/** RETURN RESULT */
			return;
		}
		catch (PortalException e)
		{
			// Every PortalException, an access denial included, reaches the caller as a
			// BizException naming this command.
			throw new BizException(e, COMMAND_NAME);
		}
	}

	/**
	 * Check user has permission to update a schedule.
	 */
	protected void checkAccess(IContext context, IThingID scheduleID, IScheduleMechanics scheduleMechanics)
	throws PortalException, PortalAccessException
	{
		ITraits traits = context.getTraits();
		// Changing the next time needs the update-properties permission, the same check used for
		// pausing.
		if (traits.hasAccess()) {
			/** Perform the access check on the user's ID. */
			scheduleMechanics.checkUpdateProperties(scheduleID, context.getUserID());
		}
	}

	/**
	 * Verify that the conditions to perform workflow are met.
	 * 
	 * @return true if conditions are met.
	 */
	protected boolean checkWorkflow(IContext context, IScheduleMechanics scheduleMechanics)
	throws PortalException
	{
		ITraits traits = context.getTraits();
		if (traits.hasWorkflow()) {
			// No pre-operation workflow is performed yet
		}
		return true;
	}

	/**
	 * Set the next time for the schedule.
	 * 
	 * @param nextTime The next time for the schedule.
	 * @param scheduleID ID of the schedule. 
	 */
	protected void setNextTimeCommand(IThingID scheduleID, long nextTime, IScheduleMechanics mechs)
	throws PortalException {
			// nextTime is passed through unchanged; this class does not check its range or whether
			// it lies in the past.
			mechs.setScheduleNextTime(scheduleID, nextTime);
	}

	/**
	 * Perform events related to updating a schedule.
	 * 
	 * @param scheduleMechanics
	 * @throws PortalException
	 */
	protected void fireEvents(IContext context, IThingID scheduleID, IScheduleMechanics scheduleMechanics)
	throws PortalException {
		ITraits traits = context.getTraits();
		if (traits.hasEvents()) {
			// An update event is fired only after the new time was stored.
			scheduleMechanics.fireScheduleUpdateEvent(scheduleID, context.getUserID(), 512);
		}
	}
}
