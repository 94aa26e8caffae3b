package com.talrero.portal.bizPolicy.command.view;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.event.dir.IDirPortalPrincipalModifyEvent;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers under the name "getPagingCookie". COMMAND_NAME below must match this property.
 */
@Component(service = ICommand.class, property = {"name:String=getPagingCookie", "category:String=viewable",
        "securityRealm:String=securityrealm.command.public"}, immediate = true)
public class GetPagingCookie extends Command
{
	// The logger is per-instance, and the nested listener also uses it to report failures.
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/** this command's name (which should be identical to the component's name property) */
	public static final String COMMAND_NAME = "getPagingCookie";
	
	/** the prefix for paging cookies stored in the context attributes */
	public static final String KEY_PREFIX = "paging_cookie_";

	// Holds the listener registered in init() so that shutdown() removes the same instance.
	protected PageSizeChangeListener m_pageSizeChangeListener = null;
	
	// The reference only forces the event system to be bound before activation. The service itself
	// is not kept.
	@Reference
	protected void bindEventSystem(IEventContainerSupport eventSystem) {
		if(logger.isTraceEnabled() == true) {
			logger.trace("Bound IEventContainerSupport");
		}
	}

	
	// Activation only delegates to the base command.
	@Activate
	@Override
	protected void activate(Map<String, Object> config) throws InitializationException
	{
		super.activate(config);
	}
	
	// Deactivation delegates to the base command. The listener is removed in shutdown(), not here.
	@Deactivate
	@Override
	protected void deactivate()
	{
		super.deactivate();
	}
	
	/**
	 * Return GetPagingCookieBean class name
	 * 
	 * @return GetPagingCookieBean class name
	 */
	@Override
	protected String getCommandBeanClassName()
	{
		// The base command builds this bean type for handle().
		return GetPagingCookieBean.class.getName();
	}

	/**
	 * Return IPagingCookie.
	 * 
	 * @return IPagingCookie.class
	 */
	@Override
	public Class<?> getReturnType()
	{
		// Callers receive the cookie itself, whether newly created or cached.
		return(IPagingCookie.class);
	}
	
	// Passes every bean field through. A start or page size of 0 arrives here as 0 when unset.
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException
	{
		// The cast assumes a GetPagingCookieBean, as getCommandBeanClassName() declares.
		GetPagingCookieBean bean = (GetPagingCookieBean) commandBean;
		return(getPagingCookie(
			context,
			bean.getResourceURI(),
			bean.getView(),
			bean.getStart(),
			bean.getPageSize(),
			bean.getSort(),
			bean.getOrder(),
			bean.getReset()));
	}
	
	/**
	 * Register the event listener to handle user (directory principal) modify events
	 */
	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException
	{
		// The base init runs first. Each call registers a new listener, so repeated init without
		// shutdown adds more listeners.
		super.init(componentData,phase);
		m_pageSizeChangeListener = new PageSizeChangeListener();
	 	// The listener set is static, so the listener outlives this instance until shutdown()
	 	// removes it.
	 	IDirPortalPrincipalModifyEvent.Listeners.add(m_pageSizeChangeListener);
	}
	
	/**
	 * Remove the event listener to handle user (directory principal) modify events
	 */
	@Override
	public void shutdown()
	{
		// The null check makes a second shutdown, or one after a failed init, harmless.
		super.shutdown();
		
		if(m_pageSizeChangeListener != null)
		{
			IDirPortalPrincipalModifyEvent.Listeners.remove(m_pageSizeChangeListener);
			// Nulling the field keeps a repeated shutdown from removing twice.
			m_pageSizeChangeListener = null;
		}
	}
	
	/**
	 * Return a paging cookie that may be used to examine and manipulate a paged
	 * view of elements within a viewable container.
	 * 
	 * @param context Context
	 * @param itemId the identifier for a resource.
	 * @param view the name of the view
	 * @param start initial start position
	 * @param pageSize page size
	 * @param sort to indicating how to sort the elements
	 * @param order indicating the order (i.e., ascending or descending)
	 * @param reset when true, forces a reset of the cookie
	 * @return the paging cookie that may be used to examine and manipulate a paged view of elements within the a viewable container.
	 * 
	 * @throws BizException if cookie cannot be obtained
	 */
	public IPagingCookie getPagingCookie(
	   IContext context,
	   IURI itemId,
	   String view,
	   int start,
	   int pageSize,
	   String sort,
	   String order,
	   boolean reset) throws BizException
	{
		// This stays null only if an exception interrupts the flow below.
		IPagingCookie cookie = null;

		IViewableMechanics mechanics = null;
		try
		{
			// A mechanics lookup failure is wrapped with the command name before any cache access.
			mechanics = (IViewableMechanics) getMechanics(itemId);
		}
		catch(PortalException pe)
		{
			throw(new BizException(
				   pe,
				   COMMAND_NAME));
		}
		
		// Any failure in lookup, create or store surfaces as one BizException.
		try
		{
			// first attempt to lookup a cached cookie (if the user did not want a reset)
			cookie = (reset == false) ? lookupCookie(context, itemId, view, mechanics) : (null);
			if(cookie == null)
			{
				// we didn't find a cached cookie so create one from the mechanics and now store it in the session context
				cookie = createCookie(context, itemId, view, start, pageSize, sort, order, mechanics);
				// The cookie is stored only when new, so a cached cookie keeps its own paging
				// state.
				storeCookie(context, itemId, view, cookie, mechanics);
			}
		}
		catch(Exception e)
		{
			throw(new BizException(
				   e,
				   COMMAND_NAME));
		}

		return(cookie);
	}
	
	/////////////////////////////////////
	// protected methods
	/////////////////////////////////////

	/**
	 * Lookup and return a cached paging cookie
	 * 
     * @param context Context
     * @param itemId the identifier for a resource
     * @param view the view
	 * @param mechanics the mechanics that this command will execute
	 * 
	 * @return the cached cookie or null if not found
	 */
	protected IPagingCookie lookupCookie(
	   IContext context,
	   IURI itemId,
	   String view,
	   IViewableMechanics mechanics) throws PortalException
	{
		// create a key that can be used to lookup the cached cookie
		String key = createKey(context, itemId, view);
		
		// attempt to access the context attribute which will likely exist ONLY if the user is interacting within the context of a session
		return((IPagingCookie) context.getAttribute(key, IContext.SCOPE_SESSION));
	}
	
	/**
	 * Save a new cookie in the calling context's attributes.
	 * 
     * @param context Context
     * @param itemId the identifier for a resource
     * @param view the view
	 * @param cookie to be saved
	 * @param mechanics the mechanics that this command will execute
	 * @throws PortalException 
	 */
	protected void storeCookie(
	   IContext context,
	   IURI itemId,
	   String view,
	   IPagingCookie cookie,
	   IViewableMechanics mechanics) throws PortalException
	{
		// create a key that can be used to lookup the cached cookie
		String key = createKey(context, itemId, view);
		
		// regardless of whether the return is null or non-null the following should update/initialize the value
		context.setAttribute(key, cookie, IContext.SCOPE_SESSION);
	}
	
	/**
	 * Create a new cookie via the method provided by IViewableMechanics
	 * 
     * @param context Context
     * @param itemId the identifier for a resource
     * @param view the view
     * @param start
     * @param pageSize 
     * @param sort 
     * @param order 
	 * @param mechanics the mechanics that this command will execute
	 * 
	 * @return the newly created cookie
	 * 
	 * @throws PortalException if cookie could not be created
	 */
	protected IPagingCookie createCookie(
	   IContext context,
	   IURI itemId,
	   String view,
	   int start,
	   int pageSize,
       String sort,
       String order,
	   IViewableMechanics mechanics) throws PortalException
	{
		// The cookie is created for the context's user id, so cookies are per user as well as per
		// item and view.
		return(mechanics.createPagingCookie(
			itemId,
			context.getUserID(),
			view,
			start,
			pageSize,
			sort,
			order));
	}
	
	/**
	 * Return a key in string format that may be used to lookup a stored cookie in the calling context.
	 * 
     * @param context Context
     * @param itemId the identifier for a resource
     * @param view the view
	 *
	 * @return a key in string format that may be used to lookup a stored cookie in the calling context
	 * @throws PortalException if key cannot be obtained
	 */
	protected String createKey(
	   IContext context,
	   IURI itemId,
	   String view) throws PortalException
	{
        // The prefix must stay first, because the listener finds cookies to evict by KEY_PREFIX
        // alone.
        StringBuffer key = new StringBuffer(256);
        key.append(KEY_PREFIX);
        // A null view is left out. For example, view "list" and item "x" give
        // "paging_cookie_list_x", while a null view gives "paging_cookie_x".
        if(view != null)
        {
            key.append(view).append('_');
        }
        // Throws NullPointerException if itemId is null. That happens inside the try in
        // getPagingCookie, so it is wrapped.
        key.append(itemId.toString());
        return(key.toString());
	}
	
	// Evicts every cached paging cookie in all of a principal's contexts when event type 2
	// arrives.
	protected class PageSizeChangeListener implements IDirPortalPrincipalModifyEvent.IListener
	{
		@Override
		public void onEvent(IDirPortalPrincipalModifyEvent ev)
		{
			// Only type 2 is acted on. Every other event type is ignored.
			int type = ev.getPortalPrincipalEventType();
			switch(type)
			{
			//If page size modify, there some user info change, need remove the cached paging cookie.
			case 2:
				// Any failure is logged and swallowed, so the event dispatcher never sees it.
				try
				{
					IURI principalURI = ev.getPrincipalURI();
					IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
					IDirPrincipal dirPrincipal = (IDirPrincipal)dirSystem.lookup(principalURI);

					// Search the cached paging cookie in context attributes for that user, and then remove all.
					IContextProvider ctxPro = PortalSystem.getComponentProvider(IContextProvider.class);
					// The scope value 1 used below must match the one used in lookupCookie and
					// storeCookie, or eviction misses the cookies.
					IContext contexts[] = ctxPro.lookupContext(dirPrincipal.getDirectoryPrincipalID());
					if(contexts != null)
					{
						for(int i=0 ; i<contexts.length ; i++)
						{
							// Keys are collected first and removed afterwards, so the key set is
							// not modified while it is being iterated.
							List<Object> cookieAttrs = new ArrayList<Object>(64);
							Iterator<Object> attrs = contexts[i].getAttributes(IContext.SCOPE_SESSION).keySet().iterator();
							while(attrs.hasNext())
							{
								Object attr = attrs.next();
						    	// This matches every view and item, so all of the user's paging
						    	// cookies are cleared, not only one.
						    	if(attr instanceof String && ((String)attr).startsWith(KEY_PREFIX))
						    	{
						    		cookieAttrs.add(attr);
						    	}
							}
							for(int j=0 ; j<cookieAttrs.size() ; j++)
							{
								contexts[i].removeAttribute(cookieAttrs.get(j), IContext.SCOPE_SESSION);
							}
						}
					}
				}
				catch(Exception e)
				{
					// The event is still treated as handled. Stale cookies may remain if this path
					// is hit.
					logger.warn(e.getMessage(), e);
				}
				// Without this break nothing else would run anyway, since type 2 is the only case.
				break;
			}
		}
	}
	
};
