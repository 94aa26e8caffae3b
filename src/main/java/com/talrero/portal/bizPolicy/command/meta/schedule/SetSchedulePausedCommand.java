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
 * SetSchedulePausedCommand is responsible for pausing/un-pausing a schedule.
 *
 */
@Component(
  service = ICommand.class,
  property = {
    "name:String=setSchedulePaused",
    "category:String=schedule",
    "securityRealm:String=securityrealm.command.restricted",
    "axsrft:Boolean=true"
  },
  immediate = true
)
public class SetSchedulePausedCommand extends Command
{
	/** The command name this command handles. */
	public static final String COMMAND_NAME = "setSchedulePaused";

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
		return SetSchedulePausedBean.class.getName();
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
		SetSchedulePausedBean bean = (SetSchedulePausedBean) commandBean;
		
		// getPaused is a boolean, so a missing input reaches the mechanics as false, which means
		// un-pause.
		setSchedulePaused(context,bean.getScheduleID(),bean.getPaused());
		
		return null;
	}

	/**
	 * Pause or un-pause a schedule.
	 *
	 * @param context    - denotes the entity invoking the operation
	 * @param scheduleID - ID of the schedule
	 * @param paused
	 * @throws BizException a portal exception occurred.
	 */
	public void setSchedulePaused(IContext context,	IThingID scheduleID, boolean paused)
	throws BizException
	{
		try 
		{
		    /** GET MECHANICS THIS COMMAND BEANS WORKS WITH */
			IScheduleMechanics scheduleMechanics = (IScheduleMechanics) getMechanics("schedule");

			/** CHECK ACCESS ON THIS OPERATION */
			checkAccess(context, scheduleID, scheduleMechanics);

			/** PERFORM OPERATION */
			setSchedulePaused(scheduleID, paused, scheduleMechanics);

			/** RETURN RESULT */
			return;
		}
		catch (PortalException e)
		{
			throw new BizException(e, COMMAND_NAME);
		}
	}

	/**
	 * Check user has permission to update a schedule.
	 */
	protected void checkAccess(IContext context,
							   IThingID scheduleID,
							   IScheduleMechanics scheduleMechanics)
	throws PortalException, PortalAccessException
	{
		ITraits traits = context.getTraits();
		if (traits.hasAccess()) {
			/** Perform the access check on the user's ID. */
			scheduleMechanics.checkUpdateProperties(scheduleID, context.getUserID());
		}
	}

	/**
	 * Set the schedule paused or not paused.
	 * 
	 * @param scheduleID ID of the schedule. 
	 * @param paused whether the schedule is paused
	 */
	protected void setSchedulePaused(IThingID scheduleID, boolean paused, IScheduleMechanics mechs)
	throws PortalException {
		mechs.setSchedulePaused(scheduleID, paused);
	}

	/**
	 * Perform events related to pausing a schedule.
	 * 
	 * @param mechs
	 * @throws PortalException
	 */
	protected void fireEvents(IContext context, IThingID scheduleID, IScheduleMechanics mechs)
	throws PortalException {
		ITraits traits = context.getTraits();
		// Even when it is called with events enabled, this method does nothing.
		if (traits.hasEvents()) {
		}
	}
}
