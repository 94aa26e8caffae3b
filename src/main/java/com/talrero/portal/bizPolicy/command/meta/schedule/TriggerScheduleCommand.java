/*
 * Registers the triggerSchedule command and runs one schedule on demand. handle pulls the schedule
 * ID from a TriggerScheduleBean and passes it to triggerSchedule. That method fetches the schedule
 * mechanics and applies the same update-permission check that property edits use. It then asks the
 * mechanics to trigger the schedule. Unlike the property command, it has no workflow gate and
 * fires no event, and any PortalException comes back wrapped in a BizException named after the
 * command.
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
 * Exposed as an ICommand service named by COMMAND_NAME and activated immediately once satisfied.
 */
@Component(
	service = ICommand.class,
	property = { "name:String=triggerSchedule",
		"category:String=schedule",
		"securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true" },
	immediate = true
)
public class TriggerScheduleCommand
    extends Command
{
    public static final String COMMAND_NAME = "triggerSchedule";
    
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
        return TriggerScheduleBean.class.getName();

    }

    @Override
    public Class<?> getReturnType()
    {
        // The command produces no value, matching the null that handle returns.
        return Void.TYPE;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean)
        throws BizException
    {
        TriggerScheduleBean bean = (TriggerScheduleBean)commandBean;        
        triggerSchedule(context, bean.getScheduleID());            
        return null;
    }
        
    public void triggerSchedule(IContext context, IThingID scheduleID)
        throws BizException
    {
        try
        {
            // Fetched on each call under the key "schedule" and handed to both the access check
            // and the trigger.
            IScheduleMechanics scheduleMechanics = (IScheduleMechanics)getMechanics("schedule");
            // Access is checked before the trigger, so a denied request throws before the schedule
            // is started.
            checkAccess(context, scheduleID, scheduleMechanics);
            triggerSchedule(scheduleID, scheduleMechanics);
            return;
        }
        catch(PortalException e)
        {
            throw new BizException(e, "triggerSchedule");
        }
    }
    
    protected void checkAccess(IContext context, IThingID scheduleID, IScheduleMechanics scheduleMechanics) 
        throws PortalException, PortalAccessException
    {
        ITraits traits = context.getTraits();
        // Triggering needs the same permission as editing schedule properties, checked through
        // checkUpdateProperties, and only when the traits enable access control.
        if(traits.hasAccess())
            scheduleMechanics.checkUpdateProperties(scheduleID, context.getUserID());
    }
       
    protected void triggerSchedule(IThingID scheduleID, IScheduleMechanics scheduleMechanics) 
    	throws PortalException
    {
        // Any error from the mechanics propagates up to the public triggerSchedule, which wraps it
        // in a BizException.
        scheduleMechanics.triggerSchedule(scheduleID);
    }          
}
