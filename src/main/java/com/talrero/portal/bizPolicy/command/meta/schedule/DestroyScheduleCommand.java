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
 * DestroyScheduleCommand is responsible for removing a schedule from the scheduler.
 *
 */
@Component(
  service = ICommand.class,
  property = {
    "name:String=destroySchedule",
    "category:String=schedule",
    "securityRealm:String=securityrealm.command.restricted",
    "axsrft:Boolean=true"
  },
  immediate = true
)
public class DestroyScheduleCommand extends Command {
    /** The command name this command handles. */
    public static final String COMMAND_NAME = "destroySchedule";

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
        return DestroyScheduleCommandBean.class.getName();
    }

    /**
     * Returns void.
     * 
     * @see com.talrero.portal.bizPolicy.command.ICommand#getReturnType()
     */
    @Override
    public Class<?> getReturnType() {
        return void.class;
    }

    /**
     * @see com.talrero.portal.bizPolicy.command.ICommand#handle(IContext,
     *      ICommandBean)
     */
    @Override
    public Object handle(IContext context, ICommandBean commandBean)
            throws BizException {
        // The bean must be a DestroyScheduleCommandBean, or the cast throws ClassCastException.
        DestroyScheduleCommandBean destroyscheduleCommandBean = (DestroyScheduleCommandBean) commandBean;
        destroyScheduleCommand(
                context,
                destroyscheduleCommandBean.getScheduleID());
        // Destroy has no result, which matches the void return type declared above.
        return null;
    }

    /**
     * Remove a schedule.
     * 
     * @param context - denotes the entity invoking the operation
     * @param scheduleID - the schedule id to destroy
     * @throws BizException a portal exception occurred.
     */
    public void destroyScheduleCommand(
            IContext context,
            IThingID scheduleID)
            throws BizException {

        try {
            IScheduleMechanics containerMechanics = (IScheduleMechanics) getMechanics("schedule");

            /** CHECK ACCESS ON THIS OPERATION */
            checkAccess(context,scheduleID,containerMechanics);

            /** DO WORKFLOW CHECK */
            if (!checkWorkflow(context, containerMechanics)) {
                // This is not reached while checkWorkflow always returns true; when it is, the
                // schedule is kept and no event is fired.
                return;
            }

            /** PERFORM OPERATION */
            destroyScheduleCommand(scheduleID, containerMechanics);

            /** FIRE EVENTS */
            fireEvents(context, scheduleID, containerMechanics);

            /** RETURN RESULT */
            return;
        } catch (PortalException e) {
            // Denials and failures inside the mechanics are all wrapped in a BizException that
            // carries COMMAND_NAME.
            throw new BizException(e, COMMAND_NAME);
        }
    }

    /**
     * Check user has permission to delete a schedule.
     * 
     * @param scheduleID the schedule to be deleted.
     * @see IScheduleMechanics#checkDelete
     */
    protected void checkAccess(IContext context, IThingID scheduleID, IScheduleMechanics scheduleMechanics)
    throws PortalException, PortalAccessException {
        ITraits traits = context.getTraits();
        // The delete permission is checked against the target schedule ID and the calling user
        // only when the traits ask for access checks.
        if (traits.hasAccess()) {
            /**
             * Perform the access check on the user's ID.
             */
            scheduleMechanics.checkDelete(scheduleID,context.getUserID());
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
     * Invoke the mechanics required to destroy a schedule.
     * 
     * @param scheduleID - the schedule to destroy
     * @throws PortalException
     */
    protected void destroyScheduleCommand(
            IThingID scheduleID,
            IScheduleMechanics mechs)
            throws PortalException {
            mechs.destroySchedule(scheduleID);
    }

    /**
     * Perform events related to destroying a schedule.
     * 
     * @param scheduleMechanics
     * @throws PortalException
     */
    protected void fireEvents(IContext context, IThingID newScheduleID, IScheduleMechanics scheduleMechanics)
    throws PortalException {
        ITraits traits = context.getTraits();
        if (traits.hasEvents()) {
            // The event is fired after the schedule was destroyed, so listeners get an ID that may
            // no longer resolve.
            scheduleMechanics.fireScheduleDestroyEvent(newScheduleID, context.getUserID(), 512);
        }
    }
}
