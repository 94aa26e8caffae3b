/*
 * Lists the scheduler's schedules as a paged list view and takes no bean input. handle calls
 * listSchedules with a null view, which fetches the schedule mechanics, passes the always-true
 * workflow check, runs execute and then fireEvents, and wraps any PortalException in a
 * BizException tagged with the command name. execute builds a paging cookie through the schedule
 * business policy, then picks a user-scoped or an unscoped listing call from the context's access
 * trait.
 */
package com.talrero.portal.bizPolicy.command.meta.schedule;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.schedule.ISchedulePolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.schedule.IScheduleMechanics;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * ListSchedulesCommand is responsible for listing the schedules of the scheduler.
 *
 */
@Component(
  service = ICommand.class,
  property = {
    "name:String=listSchedules",
    "category:String=schedule",
    "securityRealm:String=securityrealm.command.restricted"
  },
  immediate = true
)
public class ListSchedulesCommand extends Command {
    /** The command name this command handles. */
    public static final String COMMAND_NAME = "listSchedules";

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
        // No bean class is named here, which matches createBean returning null; handle never reads
        // its bean argument.
        return null;
    }

    /**
     * The ListSchedules command bean is incapable of receiving input.
     */
    @Override
    public ICommandBean createBean(IContext context,
            Map<String, ?> properties) throws BizException {

        return null; // no process needed, no input to accept
    }

    /**
     * Returns a list view of schedules.
     * 
     * @see com.talrero.portal.bizPolicy.command.ICommand#getReturnType()
     */
    @Override
    public Class<?> getReturnType() {
        return IListView.class;
    }

    /**
     * @see com.talrero.portal.bizPolicy.command.ICommand#handle(IContext,
     *      ICommandBean)
     */
    @Override
    public Object handle(IContext context, ICommandBean commandBean)
            throws BizException {
        // The bean is ignored and the view is always null on this path, so the paging cookie is
        // built with a null view; a caller that needs a named view has to call listSchedules
        // directly.
        return listSchedules(context, null);
    }

    /**
     * List the schedules.
     * 
     * @param context - denotes the entity invoking the operation
     * @param view - the view to use for paging
     * @return IListView
     * @throws BizException a portal exception occurred.
     */
    public IListView<IView> listSchedules(
            IContext context,
            String view)
            throws BizException {
    	// Unlike the create, destroy and update commands, there is no separate checkAccess step
    	// here; the access trait only chooses which listing call execute makes.
    	IScheduleMechanics mechs;
        try {
            mechs = (IScheduleMechanics) getMechanics("schedule");
        
            /** DO WORKFLOW CHECK */
            if (!checkWorkflow(context, mechs)) {
                return null;
            }
            
            /** PERFORM OPERATION */
            IListView<IView> list = execute(context,view,mechs);
            
            /** FIRE EVENTS */
            fireEvents(context,mechs);
            
            /** RETURN RESULT */
            return list;
            
        } catch (PortalException e) {
            throw new BizException(e, COMMAND_NAME);
        }
    }

    // Returns true whether or not the workflow trait is set, so listSchedules never returns null
    // through this check.
    protected boolean checkWorkflow(IContext context, IScheduleMechanics mechs) 
    throws PortalException
    {
        ITraits traits = context.getTraits();
        if( traits.hasWorkflow() )
        {
            // No pre-operation workflow is performed yet
        }
        return true;
    }
    
    protected IListView<IView> execute(IContext context,
                                            String view,
                                            IScheduleMechanics mechs)
    throws PortalException {

    	IBizPolicyManager bizPolicy = PortalSystem
    			.getComponentProvider(IBizPolicyManager.class);

        ISchedulePolicy viewable = (ISchedulePolicy) bizPolicy
        		.getBizPolicy("schedule");

        // When the context has no current resource, the portlet.scheduledeventsadmin URI is used
        // so the paging cookie is not built with a null resource.
        IURI currentResource = context.getCurrentResource();
        if (currentResource == null) {
            currentResource = PortalSystem.getPortalSystem().acquireURI(
                    "portlet.scheduledeventsadmin");
        }

        // Passes the view, two zeros, the string EventName, null and false straight through;
        // getPagingCookie decides how they shape the cookie.
        IPagingCookie cookie = viewable.getPagingCookie(context,
                currentResource, view, 0, 0, "EventName",
                null, false);

        // With the access trait on, the caller's user ID is passed to listSchedules along with the
        // cookie; with it off, only the cookie is passed.
        if( context.getTraits().hasAccess() ) {
	        return mechs.listSchedules(
	                context.getUserID(),
	                cookie);
	    } else {
	    	return mechs.listSchedules(cookie);
	    }
    }
    
    // Fires nothing whether or not the events trait is set, unlike the create and destroy
    // commands, which fire schedule events with the caller's ID.
    protected void fireEvents(IContext context, IScheduleMechanics mechs) 
    throws PortalException
    {
        ITraits traits = context.getTraits();
        if( traits.hasEvents() )
        {
        }
    }
}
