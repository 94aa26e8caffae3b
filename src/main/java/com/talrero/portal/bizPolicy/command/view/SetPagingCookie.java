package com.talrero.portal.bizPolicy.command.view;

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
 * This command has the responsibility of updating the paging state (start, page size, sort and order)
 * held by the paging cookie of a viewable container.
 */
@Component(service = ICommand.class, property = {"name:String=setPagingCookie", "category:String=viewable",
        "securityRealm:String=securityrealm.command.public"}, immediate = true)
public class SetPagingCookie extends Command
{
	
	/** this command's name (which should be identical to the component's name property) */
	public static final String COMMAND_NAME = "setPagingCookie";
	
	// Registers under the name "setPagingCookie". Activation only delegates to the base command.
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
	 * Return SetPagingCookieBean class name
	 * 
	 * @return SetPagingCookieBean class name
	 */
	@Override
	protected String getCommandBeanClassName()
	{
		// The base command builds this bean type for handle().
		return SetPagingCookieBean.class.getName();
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
		// The cast assumes a SetPagingCookieBean. Unset int fields arrive as 0 and are then
		// ignored below.
		SetPagingCookieBean bean = (SetPagingCookieBean) commandBean;
		setPagingCookie(
			context,
			bean.getResourceURI(),
			bean.getView(),
			bean.getStart(),
			bean.getPageSize(),
			bean.getSort(),
			bean.getOrder());
		
		return null;
	}
	
	
	/**
	 * Update the paging cookie's start, page size, sort and order values.
	 * 
     * @param context Context
     * @param itemId the identifier for a resource
     * @param view the view
     * @param start the new start position
     * @param pageSize the new page size
     * @param sort the new sort field
     * @param order the new sort order
	 * 
	 * @throws BizException if the paging cookie cannot be obtained.
	 */
	public void setPagingCookie(
	   IContext context,
	   IURI itemId,
	   String view,
	   int start,
	   int pageSize,
	   String sort,
	   String order) throws BizException
	{
	    // By design, a REAL paging cookie ONLY exists within the context of a "session", but it is
	    //entirely possible that a command-line user may attempt the set operation without first
	    //accessing the paging cookie via the get operation, so always ensure that it exists
	    IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
	    // The cast assumes a viewable container policy. A mismatch raises ClassCastException,
	    // which is not wrapped.
	    IViewableContainerPolicy viewable = (IViewableContainerPolicy) bpm.getBizPolicy(itemId);
	    // Going through the policy obtains the cookie even if no get was made earlier.
	    IPagingCookie cookie = viewable.getPagingCookie(
	        context,
	        itemId,
	        view);
	    // A null cookie means nothing is updated, and no error is raised.
	    if(cookie != null)
	    {
	    	 // Update pagination information if user supplied reasonable values
            if(start >= 1)
            {
               // Start is applied only when it is 1 or more. For example, 0 or -5 leaves the
               // current start unchanged.
               cookie.setStart(start);
            }
            if(pageSize >= 1)
            {
               // Page size is applied only when it is 1 or more, so 0 keeps the existing size.
               cookie.setPageSize(pageSize);
            }
            if(sort != null)
            {
               // A null sort keeps the current value. Any non-null string, including an empty one,
               // is applied.
               cookie.setSort(sort);
            }
            if(order != null)
            {
               // A null order keeps the current value. Each field is updated independently of the
               // others.
               cookie.setOrder(order);
            }
	    }
	}
};
