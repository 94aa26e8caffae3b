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
 * This command has the responsibility of paging forward through a viewable container.  Specifically, the
 * paging cookie for this viewable will update paging state for the current viewable based on paging forward step distance.
 */
@Component(service = ICommand.class, property = {"name:String=pageForward", "category:String=viewable",
        "securityRealm:String=securityrealm.command.public"}, immediate = true)
public class PageForward extends Command
{
	
	/** this command's name (which should be identical to the component's name property) */
	public static final String COMMAND_NAME = "pageForward";
	
	// Registers under the name "pageForward". Activation only delegates to the base command.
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
	 * Return PageForwardBean class name
	 * 
	 * @return PageForwardBean class name
	 */
	@Override
	protected String getCommandBeanClassName()
	{
		// The base command builds this bean type for handle().
		return PageForwardBean.class.getName();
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
		// The cast assumes a PageForwardBean.
		PageForwardBean bean = (PageForwardBean) commandBean;
		pageForward(
			context,
			bean.getResourceURI(),
			bean.getView());
		
		return null;
	}
	
	
	/**
	 * Page the paging cookie forwards through its elements via its pageForward() operation.
	 * 
     * @param context Context
     * @param itemId the identifier for a resource
     * @param view the view
	 * 
	 * @throws BizException if paging fails.
	 */
	public void pageForward(
	   IContext context,
	   IURI itemId,
	   String view) throws BizException
	{
	    //Always locate and use current (i.e., the "session") paging cookie
	    IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
	    // The cast assumes a viewable container policy. A mismatch raises ClassCastException,
	    // which is not wrapped.
	    IViewableContainerPolicy viewable = (IViewableContainerPolicy) bpm.getBizPolicy(itemId);
	    // The cookie is resolved through the policy so paging applies to the same cookie the get
	    // command caches.
	    IPagingCookie cookie = viewable.getPagingCookie(
	    	context,
	        itemId,
	        view);
		
		// A null cookie leaves nothing to page, and no error is raised.
		if(cookie != null)
		{
			try
			{
				// Only PortalException is wrapped with the command name.
				cookie.pageForward();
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
