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
 * CreateScheduleCommand is responsible for creating a new schedule for the scheduler.
 *
 */
@Component(
  service = ICommand.class,
  property = {
    "name:String=createSchedule",
    "category:String=schedule",
    "securityRealm:String=securityrealm.command.restricted",
    "axsrft:Boolean=true"
  },
  immediate = true
)
public class CreateScheduleCommand extends Command {
    /** The command name this command handles. */
    public static final String COMMAND_NAME = "createSchedule";

    /**
     * Initialize the command.
     * 
     * @param config config arguments.
     */
    @Override
    @Activate
    protected void activate(Map<String, Object> config)
            throws InitializationException {
        super.activate(config);
    }

    /**
     * Deactivate this command when turned off.
     */
    @Override
    @Deactivate
    protected void deactivate() {
        super.deactivate();
    }

    /**
     * @see com.talrero.portal.bizPolicy.command.impl.Command#getCommandBeanClassName()
     */
    @Override
    protected String getCommandBeanClassName() {
        return CreateScheduleCommandBean.class.getName();
    }

    /**
     * Returns the ID of the newly created schedule.
     * 
     * @see com.talrero.portal.bizPolicy.command.ICommand#getReturnType()
     */
    @Override
    public Class<?> getReturnType() {
        return IThingID.class;
    }

    /**
     * @see com.talrero.portal.bizPolicy.command.ICommand#handle(IContext,
     *      ICommandBean)
     */
    @Override
    public Object handle(IContext context, ICommandBean commandBean)
            throws BizException {
        // The cast fails with ClassCastException if the framework hands in a bean of another type;
        // getCommandBeanClassName is what ties this command to CreateScheduleCommandBean.
        CreateScheduleCommandBean createscheduleCommandBean = (CreateScheduleCommandBean) commandBean;
        return createScheduleCommand(
                context,
                createscheduleCommandBean.getInterval(),
                createscheduleCommandBean.getTimeAt(),
                createscheduleCommandBean.getEventName());
    }

    /**
     * Create a new Schedule.
     * 
     * @param context - denotes the entity invoking the operation
     * @param interval - frequency
     * @param timeAt - when to start
     * @param eventName - the event to fire
     * @return IThingID - ID of the new schedule.
     * @throws BizException a portal exception occurred.
     */
    public IThingID createScheduleCommand(IContext context, String interval, String timeAt, String eventName)
            throws BizException {

        try {
            // The mechanics are looked up on every call under the key "schedule", so every access,
            // create and event step in this call works against the same instance.
            IScheduleMechanics containerMechanics = (IScheduleMechanics) getMechanics("schedule");

            /** CHECK ACCESS ON THIS OPERATION */
            checkAccess(context,null,containerMechanics);

            /** DO WORKFLOW CHECK */
            if (!checkWorkflow(context, containerMechanics)) {
                // checkWorkflow always returns true here, so this early return is not reached
                // today; if it ever is, callers get a null ID rather than an exception.
                return null;
            }

            /** PERFORM OPERATION */
            IThingID newScheduleID = createScheduleCommand(context,
                                                           interval,
                                                           timeAt,
                                                           eventName,
                    containerMechanics);

            /** FIRE EVENTS */
            fireEvents(context, newScheduleID, containerMechanics);

            /** RETURN RESULT */
            return newScheduleID;
        } catch (PortalException e) {
            // Every PortalException from the steps above, including an access denial, is rethrown
            // as a BizException tagged with COMMAND_NAME, so callers only see BizException.
            throw new BizException(e, COMMAND_NAME);
        }
    }

    /**
     * Check user has permission to create a schedule.
     * 
     * @param capabilities the capabilities passed to the create check.
     */
    protected void checkAccess(IContext context, Map<?, ?> capabilities, IScheduleMechanics scheduleMechanics)
    throws PortalException, PortalAccessException {
        ITraits traits = context.getTraits();
        // When the traits disable access checks, creation goes ahead with no permission check at
        // all.
        if (traits.hasAccess()) {
            /**
             * Perform the access check on the user's ID.
             */
            scheduleMechanics.checkCreate(context.getUserID(), capabilities);
        }

    }

    /**
     * Verify that the conditions to perform workflow are met.
     * 
     * @return true if conditions are met.
     */
    protected boolean checkWorkflow(IContext context, IScheduleMechanics scheduleMechanics)
    throws PortalException {
        ITraits traits = context.getTraits();
        if (traits.hasWorkflow()) {
            // No pre-operation workflow is performed yet
        }
        return true;
    }

    /**
     * Invoke the mechanics required to create a schedule.
     * 
     * @param interval
     * @param timeAt
     * @param eventName
     * @return id of the newly created schedule.
     * @throws PortalException
     */
    protected IThingID createScheduleCommand(IContext context,
                                             String interval,
                                             String timeAt,
                                             String eventName,
                                             IScheduleMechanics mechs)
    throws PortalException
    {
        // The schedule is created on behalf of the calling user's ID, not on behalf of the current
        // resource.
        return mechs.createSchedule(context.getUserID(), interval, timeAt, eventName);
    }

    /**
     * Perform events related to creating a schedule.
     * 
     * @param scheduleMechanics
     * @throws PortalException
     */
    protected void fireEvents(IContext context, IThingID newScheduleID, IScheduleMechanics scheduleMechanics)
    throws PortalException {
        ITraits traits = context.getTraits();
        // The create event is fired only after the create succeeded, because an exception from it
        // skips this step.
        if (traits.hasEvents()) {
            scheduleMechanics.fireScheduleCreateEvent(
                    newScheduleID, context.getUserID(), 512);
        }
    }
}
