package com.talrero.portal.bizPolicy.command.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * This command has the responsibility of very simply getting the icon for a specific
 * item and type from a viewable item.  This icon is simply a URL which can be rendered/used once returned
 * to the caller.
 */
@Component(service = ICommand.class, property = {"name:String=getIcon", "category:String=viewable",
        "securityRealm:String=securityrealm.command.public"}, immediate = true)
public class GetIcon extends Command
{
	
	/** this command's name (which should be identical to the component's name property) */
	public static final String COMMAND_NAME = "getIcon";
	
	// Activation only delegates to the base command. The component properties above register this
	// command under the name "getIcon".
	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}
	
	// Deactivation only delegates to the base command, which owns any teardown.
	@Deactivate
	@Override
	protected void deactivate()
	{
		super.deactivate();
	}
	
	/**
	 * Return GetIconBean class name
	 * 
	 * @return GetIconBean class name
	 */
	@Override
	protected String getCommandBeanClassName()
	{
		// The base command uses this class name to build the bean whose item id and type reach
		// handle().
		return GetIconBean.class.getName();
	}

	/**
	 * Return String.
	 * 
	 * @return String.class
	 */
	@Override
	public Class<?> getReturnType()
	{
		// Callers should expect a String, or null when a workflow was started instead of direct
		// execution.
		return(String.class);
	}
	
	// Unpacks the bean and delegates to getIcon(). The cast assumes the bean is always a
	// GetIconBean, as getCommandBeanClassName() declares.
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
	{
		// A bean of any other class would raise ClassCastException here, before any access check
		// runs.
		GetIconBean bean = (GetIconBean) commandBean;
		return(getIcon(
			context,
			bean.getItemId(),
			bean.getType()));
	}
	
	/**
	 * Return an icon.  May return null.
	 * 
     * @param context Context
     * @param itemId the identifier for the viewable item from which the icon is retrieved
     * @param type the type of the icon to retrieve
	 * @return the icon or null (if a workflow was initiated).
	 * 
	 * @throws BizException if icon cannot be obtained
	 */
	public String getIcon(
	   IContext context,
	   IURI itemId,
	   String type) throws BizException
	{
		// This stays null if a workflow is initiated, and that null is what the caller receives.
		String icon = null;

		// This is declared outside the try so the event methods below can receive it even when
		// execution fails.
		IViewableMechanics mechanics = null;
		try
		{
			// A lookup failure is wrapped before any access check or event, so no denied or failed
			// event fires for it.
			mechanics = (IViewableMechanics) getMechanics(itemId);
		}
		catch(PortalException pe)
		{
			throw(new BizException(
				   pe,
				   COMMAND_NAME));
		}
		
		// Access is checked before any workflow or execution, so a denied caller never reaches the
		// mechanics.
		try
		{
			// check access (based on context)
	        checkAccess(context, itemId, mechanics);

	        // optionally initiate a workflow as dictated by the context
	        if(initiateWorkflow(context, itemId, mechanics))
	        {
	        	// note that a workflow result in a null value being returned
	        	return(null);
	        }
	        
	        // else run the mechanics
	        icon = execute(context, itemId, type, mechanics);
		}
		catch(PortalAccessException pae)
		{
			// fire an access denied event
			fireDeniedEvent(context, itemId, mechanics);
			// The denied event fires before the wrap. An exception thrown by fireDeniedEvent would
			// replace this BizException.
			throw(new BizException(
					   pae,
					   COMMAND_NAME));
		}
		catch(Exception e)
		{
			// fire an exception event
			fireFailedEvent(context, itemId, mechanics);
			// This catch-all also turns runtime exceptions from execute() into BizException after
			// the failure event fires.
			throw(new BizException(
					   e,
					   COMMAND_NAME));
		}

		// fire an success event
		fireSuccessEvent(context, itemId, mechanics);
		
		// The success event fires only on direct execution. A workflow return skips it.
		return(icon);
	}
	
	/**
	 * Check whether the current principal has access to view the resource.
	 * 
     * @param context Context
     * @param itemId the identifier for the viewable item from which the icon is retrieved
	 * @param mechanics the mechanics that this command will execute
	 * 
	 * @throws PortalException if access not permitted
	 */
    protected void checkAccess(
       IContext context,
       IURI itemId,
       IViewableMechanics mechanics) throws PortalException
    {
    	// hasAccess() is consulted, but nothing is enforced here. Subclasses override this and
    	// throw PortalAccessException to deny access.
    	if(context.getTraits().hasAccess())
    	{
    		// nothing for OOTB impl
    	}
    }

    /**
	 * Initiate a workflow as dictated by the context.
	 * 
     * @param context Context
     * @param itemId the identifier for the viewable item from which the icon is retrieved
	 * @param mechanics the mechanics that this command will execute
	 * 
	 * @return TRUE if worklfow was initiated, FALSE if direct execution is required
	 * @throws PortalException if access not permitted
	 */
    protected boolean initiateWorkflow(
       IContext context,
       IURI itemId,
       IViewableMechanics mechanics) throws PortalException
    {
    	// This never starts a workflow as written, so getIcon() always falls through to execute().
    	// Overrides returning true make getIcon() return null.
    	if(context.getTraits().hasWorkflow())
    	{
    		// nothing for OOTB impl
    	}
    	
    	// assume that we did not initiate a workflow
    	return(false);
    }

    /**
     * Directly execute the command.
     * 
     * @param context the context for the execution
     * @param itemId 
     * @param type
     * @param mechanics the mechanics that this command will execute
     * 
     * @return the icon or null
     * @throws PortalException if execute fails
     */
	protected String execute(
	   IContext context,
	   IURI itemId,
	   String type,
	   IViewableMechanics mechanics) throws PortalException
	{	
		// perform the operation and return any results
		String icon = mechanics.getIcon(
			itemId,
			type);
		
		// The mechanics result is passed through unchanged, and it may be null.
		return(icon);
	}
	
	/**
	 * Fire a succes event.
	 * 
     * @param context Context
     * @param itemId the identifier for the viewable item from which the icon is retrieved
	 * @param mechanics the mechanics that this command will execute
	 * 
     * @throws BizException if event cannot be fired
	 */
	protected void fireSuccessEvent(
	   IContext context,
	   IURI itemId,
	   IViewableMechanics mechanics) throws BizException
	{
		// The success hook is a no-op unless overridden. Overrides may throw BizException, which
		// propagates out of getIcon().
		if(context.getTraits().hasEvents())
		{
			// nothing for OOTB impl
		}
	}

    /**
     * Fire an execute failure event.
     * 
     * @param context Context
     * @param itemId the identifier for the viewable item from which the icon is retrieved
     * @param mechanics the mechanics that this command will execute
     * 
     * @throws BizException if event cannot be fired
     */
	protected void fireFailedEvent(
	   IContext context,
	   IURI itemId,
	   IViewableMechanics mechanics) throws BizException
	{
		// The failure hook is called from the catch block, so a throw here masks the original
		// failure.
		if(context.getTraits().hasEvents())
		{
			// nothing for OOTB impl
		}
	}

    /**
     * Fire an access denied event.
     * 
     * @param context Context
     * @param itemId the identifier for the viewable item from which the icon is retrieved
     * @param mechanics the mechanics that this command will execute
     * 
     * @throws BizException if event cannot be fired
     */
	protected void fireDeniedEvent(
	   IContext context,
	   IURI itemId,
	   IViewableMechanics mechanics) throws BizException
	{
		// The denied hook likewise runs before the access exception is wrapped.
		if(context.getTraits().hasEvents())
		{
			// nothing for OOTB impl
		}
	}
};
