/*
 * Registers the setScheduleProperties command with the OSGi runtime and applies a new interval,
 * time and event name to one schedule. handle unpacks a SchedulePropertiesCommandBean and hands
 * its four fields to setSchedulePropertiesCommand. That method fetches the schedule mechanics and
 * runs the access check. It then asks checkWorkflow whether to go on, writes the properties and
 * fires the update event. Each step is a protected hook that a subclass can replace, and any
 * PortalException raised along the way is rethrown as a BizException tagged with the command name.
 */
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
 * Published as an ICommand service whose name property matches COMMAND_NAME; immediate = true has
 * the component activated as soon as it is satisfied rather than on first lookup.
 */
@Component(
	service = ICommand.class,
	property = { "name:String=setScheduleProperties",
		"category:String=schedule",
		"securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true" },
	immediate = true
)
public class SetSchedulePropertiesCommand
    extends Command
{
    public static final String COMMAND_NAME = "setScheduleProperties";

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

    @Override
    protected String getCommandBeanClassName()
    {
        // handle casts its bean to SchedulePropertiesCommandBean, so this class name must stay in
        // step with that cast.
        return SchedulePropertiesCommandBean.class.getName();

    }

    @Override
    public Class<?> getReturnType()
    {
        // Void.TYPE pairs with handle, which always returns null.
        return Void.TYPE;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean)
        throws BizException
    {
    	SchedulePropertiesCommandBean schedulepropertiesCommandBean = (SchedulePropertiesCommandBean) commandBean;
    	setSchedulePropertiesCommand(context, schedulepropertiesCommandBean.getScheduleID(),
    			schedulepropertiesCommandBean.getInterval(), schedulepropertiesCommandBean.getTimeAt(), schedulepropertiesCommandBean.getEventName());
        return null;
    }
    
    public void setSchedulePropertiesCommand(IContext context, IThingID scheduleID, String interval, String timeAt,
    		String eventName)
        throws BizException
    {
        try
        {
            // The mechanics are looked up by key once per call and then passed as a parameter to
            // every later step, so all steps work against the same instance.
            IScheduleMechanics containerMechanics = (IScheduleMechanics)getMechanics("schedule");
            checkAccess(context, scheduleID, containerMechanics);
            // A false answer ends the command quietly, with nothing written and no event fired.
            // handle still returns null, so the caller cannot tell this case apart from success.
            if(!checkWorkflow(context, containerMechanics))
                return;
            setSchedulePropertiesCommand(scheduleID, interval, timeAt, eventName, containerMechanics);
            // Events fire only after the write has returned, so a write that throws never produces
            // an update event.
            fireEvents(context, scheduleID, containerMechanics);
            return;
        }
        catch(PortalException e)
        {
            throw new BizException(e, "setScheduleProperties");
        }
    }
    
    protected void checkAccess(IContext context, IThingID scheduleID, IScheduleMechanics scheduleMechanics) 
    	throws PortalException, PortalAccessException
    {
        ITraits traits = context.getTraits();
        // The update-permission check runs only when the traits enable access control; with
        // hasAccess false any user reaches the write.
        if(traits.hasAccess())
            scheduleMechanics.checkUpdateProperties(scheduleID, context.getUserID());
    }
   
    protected boolean checkWorkflow(IContext context, IScheduleMechanics scheduleMechanics) 
    	throws PortalException
    {
        ITraits traits = context.getTraits();
        if(traits.hasWorkflow());
        return true;
    }

    protected void setSchedulePropertiesCommand(IThingID scheduleID, String interval, String timeAt,
    		String eventName, IScheduleMechanics scheduleMechanics) 
    	throws PortalException
    {
        scheduleMechanics.setScheduleProperties(scheduleID, interval, timeAt, eventName);
    }

    protected void fireEvents(IContext context, IThingID scheduleID, IScheduleMechanics scheduleMechanics) 
    	throws PortalException
    {
        ITraits traits = context.getTraits();
        // The event carries the acting user's ID and the fixed code 512; with hasEvents false the
        // update is made without an event.
        if(traits.hasEvents())
            scheduleMechanics.fireScheduleUpdateEvent(scheduleID, context.getUserID(), 512);
    	return;
    }
}
