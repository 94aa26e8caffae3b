package com.talrero.portal.bizPolicy.command.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.view.IViewableContainerPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/** 
 * This command has the responsibility of paging backward through a viewable container.  Specifically, the
 * paging cookie for this viewable will update paging state for the current viewable based on paging backward step distance.
 */
@Component(service = ICommand.class, property = {"name:String=pageBackward", "category:String=viewable",
        "securityRealm:String=securityrealm.command.public"}, immediate = true)
public class PageBackward extends Command
{
	
	/** this command's name (which should be identical to the component's name property) */
	public static final String COMMAND_NAME = "pageBackward";
	
	// Registers under the name "pageBackward". Activation only delegates to the base command.
	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}
	
	@Deactivate
	@Override
	protected void deactivate()
	{
		super.deactivate();
	}
	
	/**
	 * Return PageBackwardBean class name
	 * 
	 * @return PageBackwardBean class name
	 */
	@Override
	protected String getCommandBeanClassName()
	{
		// The base command builds this bean type for handle().
		return PageBackwardBean.class.getName();
	}

	/**
	 * Return void.
	 * 
	 * @return void.class
	 */
	@Override
	public Class<?> getReturnType()
	{
		// This command has no result, so handle() always returns null.
		return void.class;
	}
	
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
	{
		// The cast assumes a PageBackwardBean.
		PageBackwardBean bean = (PageBackwardBean) commandBean;
		pageBackward(
			context,
			bean.getResourceURI(),
			bean.getView());
		
		return null;
	}
	
	
	/**
	 * Page the paging cookie backwards through its elements via its pageBackward() operation.
	 * 
     * @param context Context
     * @param itemId the identifier for a resource
     * @param view the view
	 * 
	 * @throws BizException if paging fails.
	 */
	public void pageBackward(
	   IContext context,
	   IURI itemId,
	   String view) throws BizException
	{
	    //Always locate and use current (i.e., the "session") paging cookie
	    IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
	    // The cast assumes the item's policy is a viewable container. Any other policy raises
	    // ClassCastException, which is not wrapped.
	    IViewableContainerPolicy viewable = (IViewableContainerPolicy) bpm.getBizPolicy(itemId);
	    // The cookie comes from the policy rather than directly from the cache, so a missing
	    // cookie may be created by the policy first.
	    IPagingCookie cookie = viewable.getPagingCookie(
	    	context,
	        itemId,
	        view);
		
		// A null cookie makes the call a silent no-op, with no error.
		if(cookie != null)
		{
			try
			{
				// Only PortalException is wrapped. Runtime exceptions from the cookie propagate
				// unchanged.
				cookie.pageBackward();
			}
			catch(PortalException exp)
			{
				throw(new BizException(
					   exp,
					   COMMAND_NAME));
			}
		}
	}
};
