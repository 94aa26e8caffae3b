package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.view.IViewableContainerPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.ListView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * <code>ListChildren</code> lists a set of resources for authorized users using
 * Meta Resources.
 * 
 * <ol>
 * <li>The user's right to list the children of the container is verified by
 * {@link #checkAccess(IContext, IThingID, IContainerMechanics) checkAccess}.
 * If {@link #initiateWorkflow(IContext, IThingID, IContainerMechanics)
 * initiateWorkflow} returns true, no list is returned.
 * <li>The container resource and either a named view or tuning parameters such
 * as start, size, sort and order are passed to the <code>execute</code> methods.
 * <li>If the listing of children resources is successfully obtained, then the
 * {@link #fireSuccessEvent(IContext, IThingID, IBasicMechanics) success
 * event} is fired; otherwise the denied or failed event is fired.
 * </ol>
 */

@Component(
		service = ICommand.class,
		property = { "name:String=listChildren", "category:String=container", "securityRealm:String=securityrealm.command.public" }, 
		immediate = true  )
public class ListChildren extends Command 
{
	public static final String COMMAND_NAME = "listChildren";

	/**
	 * Component constructor.
	 */
	public ListChildren()
	{
		super();
	}
	
    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException
    {
		super.activate(config);
    }

    @Deactivate
    protected void deactivate()
    {
		super.deactivate();
    }
	
	@Override
	protected String getCommandBeanClassName() 
	{
		return ListChildrenBean.class.getName();
	}
	
	@Override
	public Class<?> getReturnType() 
	{
		return IListView.class;
	}
	
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException 
	{
		ListChildrenBean cmdbean = (ListChildrenBean)commandBean;
		
		// With no view name set, the paging parameters start, size, sort and order drive the
		// listing; once a view name is set, those parameters are ignored and the named view
		// supplies the paging cookie together with the action.
		if (StringTools.isEmpty(cmdbean.getView()) == true)
		{
			// The overloads taking an IRightSet are called here, so the deprecated int-rights
			// overloads are never reached from a command bean.
			return listChildren(context,
								cmdbean.getResourceURI(),
								cmdbean.getStart(),
								cmdbean.getSize(),
								cmdbean.getSort(),
								cmdbean.getOrder(),
								cmdbean.getExpectedRights(),
								cmdbean.getDepth(),
								cmdbean.getIncludeItems(),
								cmdbean.getExtraInfo());
		}
		else
		{
			return listChildren(context,
								cmdbean.getResourceURI(),
								cmdbean.getView(),
								cmdbean.getAction(),
								cmdbean.getExpectedRights(),
								cmdbean.getDepth(),
								cmdbean.getIncludeItems(),
								cmdbean.getExtraInfo());
		}
	}
	
	
	/**
	 * List the resources contained in the container given by
	 * <code>resourceId</code>.
	 * 
	 * @param context
	 * @param expectedRights
	 *            if &gt;=0; then access is granted only if user has all the
	 *            bits/rights set in the number; if using negative numbers, then
	 *            access is granted only if user does not have any of the rights
	 *            bits set in the number.
	 * @return IListView
	 * 
	 * @see #execute(IContext, IThingID, String, int, IRightSet, int, boolean, boolean, IContainerMechanics)  execute
	 * @see IViewableContainerPolicy#getPagingCookie getPagingCookie
	 * 
	 * @deprecated
	 */
	
	@Deprecated
	public IListView<? extends IView> listChildren(IContext context, 
												   IThingID resourceId, 
												   String view, 
												   int action, 
												   int expectedRights, 
												   int depth, 
												   boolean includeItems ) throws BizException
	{
		// The int rights mask is wrapped in a RightSet so the deprecated overloads share the same
		// code path as the IRightSet overloads; extraInfo defaults to false.
		return (listChildren(context, resourceId, view, action, new RightSet(expectedRights), depth, includeItems, false));
	}

	/**
	 * List the resources contained in the container given by
	 * <code>resourceId</code>.
	 * 
	 * @param context
	 * @param expectedRights
	 *            the rights expected on the listed resources.
	 * @return IListView
	 * 
	 * @see #execute(IContext, IThingID, String, int, IRightSet, int, boolean, boolean, IContainerMechanics)  execute
	 * @see IViewableContainerPolicy#getPagingCookie getPagingCookie
	 */
	public IListView<? extends IView> listChildren(IContext context, 
												   IThingID resourceId, 
												   String view, 
												   int action, 
												   IRightSet expectedRights, 
												   int depth, 
												   boolean includeItems ) throws BizException
	{
		return (listChildren(context, resourceId, view, action, expectedRights, depth, includeItems, false));
	}
	
	
	/**
	 * List the resources contained in the container given by
	 * <code>resourceId</code>.
	 * 
	 * @param context
	 * @param resourceId
	 * @param view
	 * @param action 
	 * @param expectedRights
	 *            if &gt;=0; then access is granted only if user has all the
	 *            bits/rights set in the number; if using negative numbers, then
	 *            access is granted only if user does not have any of the rights
	 *            bits set in the number.
	 * @param extraInfo
	 * 
	 * @see #execute(IContext, IThingID, String, int, IRightSet, int, boolean, boolean, IContainerMechanics)  execute
	 * @see IViewableContainerPolicy#getPagingCookie getPagingCookie
	 * 
	 * @return IListView
	 * @throws BizException
	 * 
	 * @deprecated
	 */
	@Deprecated
	public IListView<? extends IView> listChildren(IContext context, 
												   IThingID resourceId, 
												   String view, 
												   int action, 
												   int expectedRights, 
												   int depth, 
												   boolean includeItems, 
												   boolean extraInfo) throws BizException
	{
		return (listChildren(context, resourceId, view, action, new RightSet(expectedRights), depth, includeItems, extraInfo));
	}

	/**
	 * List the resources contained in the container given by
	 * <code>resourceId</code>.
	 * 
	 * @param context
	 * @param resourceId
	 * @param view
	 * @param action 
	 * @param expectedRights
	 *            the rights expected on the listed resources.
	 * @param extraInfo
	 * 
	 * @see #execute(IContext, IThingID, String, int, IRightSet, int, boolean, boolean, IContainerMechanics)  execute
	 * @see IViewableContainerPolicy#getPagingCookie getPagingCookie
	 * 
	 * @return IListView
	 * @throws BizException
	 */
	public IListView<? extends IView> listChildren(IContext context, 
												   IThingID resourceId, 
												   String view, 
												   int action, 
												   IRightSet expectedRights, 
												   int depth, 
												   boolean includeItems, 
												   boolean extraInfo) throws BizException
	{
		// The mechanics lookup runs outside the main try block, so a missing resource is turned
		// into a BizException without any denied or failed event, because no mechanics exist to
		// fire one on.
		IListView<? extends IView> list = null;
		IContainerMechanics mechanics = null;
		
		// Verify source resource exists
		
		try 
		{
			// The cast assumes the resource is a container; a non-container resource raises
			// ClassCastException here, and that is not caught as a PortalException.
			mechanics = (IContainerMechanics)getMechanics(resourceId);
		}
		catch (PortalException pe) 
		{
			throw new BizException(pe, COMMAND_NAME);
		}
		
		try 
		{
			// Perform command
			
			checkAccess(context, resourceId, mechanics); 				// check authorization
			
			// determine flow
		
			if (initiateWorkflow(context, resourceId, mechanics))  
				return (null);
			
			// Order matters: access is checked first, then workflow, and only then the listing, so
			// an unauthorised user never reaches execute.
			list = execute(context, resourceId, view, action, expectedRights, depth, includeItems, extraInfo, mechanics);
		}
		catch (PortalAccessException pae)  
		{
			// Access failures fire the denied event instead of the failed event; this catch must
			// stay ahead of the general Exception catch, which would otherwise swallow it.
			fireDeniedEvent(context, resourceId, mechanics);
			throw new BizException(pae, COMMAND_NAME);
		}
		catch (Exception e) 
		{
			// If the event call throws, its BizException replaces the original error, so the
			// original cause is lost.
			fireFailedEvent(context, resourceId, mechanics);
			throw new BizException(e, COMMAND_NAME);
		}
		
		// The success event fires outside the try block, so a failure while firing it is not also
		// reported as a failed event.
		fireSuccessEvent(context, resourceId, mechanics);
		
		return (list);
	}
	
	/**
	 * List the resources contained in the container given by
	 * <code>resourceId</code>.
	 * 
	 * @param context
	 * @param resourceId
	 * @param start
	 * @param size
	 * @param sort
	 * @param order
	 * @param expectedRights
	 *            if &gt;=0; then access is granted only if user has all the
	 *            bits/rights set in the number; if using negative numbers, then
	 *            access is granted only if user does not have any of the rights
	 *            bits set in the number.
	 * @param extraInfo
	 * 
	 * @see IContainerMechanics#createPagingCookie createPagingCookie
	 * @see #execute execute
	 * 
	 * @return IListView
	 * 
	 * @deprecated
	 */
	@Deprecated
	public IListView<? extends IView> listChildren(IContext context, 
												   IThingID resourceId, 
												   int start, 
												   int size, 
												   String sort, 
												   String order,
												   int expectedRights, 
												   int depth, 
												   boolean includeItems, 
												   boolean extraInfo) throws BizException
	{
		return (listChildren(context, resourceId, start, size, sort, order, new RightSet(expectedRights), depth, includeItems, extraInfo));
	}

	/**
	 * List the resources contained in the container given by
	 * <code>resourceId</code>.
	 * 
	 * @param context
	 * @param resourceId
	 * @param start
	 * @param size
	 * @param sort
	 * @param order
	 * @param expectedRights
	 *            the rights expected on the listed resources.
	 * @param extraInfo
	 * 
	 * @see IContainerMechanics#createPagingCookie createPagingCookie
	 * @see #execute execute
	 * 
	 * @return IListView
	 */
	public IListView<? extends IView> listChildren(IContext context, 
												   IThingID resourceId, 
												   int start, 
												   int size, 
												   String sort, 
												   String order,
												   IRightSet expectedRights, 
												   int depth, 
												   boolean includeItems, 
												   boolean extraInfo) throws BizException
	{
		IListView<? extends IView> list = null;
		IContainerMechanics mechanics = null;
		
		// Verify source resource exists
	
		try 
		{
			mechanics = (IContainerMechanics)getMechanics(resourceId);
		}
		catch (PortalException pe) 
		{
			throw new BizException(pe, COMMAND_NAME);
		}
		
		try 
		{
			// Perform command
			
			checkAccess(context, resourceId, mechanics); 				// check authorization

			// determine flow
			
			if (initiateWorkflow(context, resourceId, mechanics))  
				return (null);
			
			// This path mirrors the view-based overload, but its paging cookie is built from
			// explicit paging parameters instead of a named view.
			list = execute(context,
						   resourceId, 
						   start, 
						   size, 
						   sort, 
						   order, 
						   expectedRights, 
						   depth, 
						   includeItems, 
						   extraInfo, 
						   mechanics);
		}
		catch (PortalAccessException pae)  
		{
			fireDeniedEvent(context, resourceId, mechanics);
			throw new BizException(pae, COMMAND_NAME);
		}
		catch (Exception e) 
		{
			fireFailedEvent(context, resourceId, mechanics);
			throw new BizException(e, COMMAND_NAME);
		}
		
		fireSuccessEvent(context, resourceId, mechanics);
		
		return (list);
	}
	
	
	//--------------------------------------------------------------------------------
	// Internal Helpers
	//--------------------------------------------------------------------------------

	/**
	 * Determine if user has access to list resources within the container.
	 * 
	 * @param context
	 * @param thingId
	 * @param mechanics
	 * 
	 * @throws PortalException
	 */
	protected void checkAccess(IContext context, 
							   IThingID thingId, 
							   IContainerMechanics mechanics) throws PortalException 
	{
		// Verify user has listChildren rights for the given resource

		if (context.getTraits().hasAccess())
			mechanics.checkListChildren(thingId, context.getUserID(), context.getAttributes(IContext.SCOPE_REQUEST));
	}
	
	/**
	 * Initiate the workflow.
	 * 
	 * @param context
	 * @param thingId
	 * @param mechanics
	 * 
	 * @throws PortalException
	 */
	protected boolean initiateWorkflow(IContext context, 
									   IThingID thingId, 
									   IContainerMechanics mechanics) throws PortalException
	{
		// The workflow trait is tested but nothing is done with it, so this method always returns
		// false and listing always proceeds.
		if (context.getTraits().hasWorkflow())
		{
		}
		
		return (false);
	}
	
	/**
	 * Execute command on the given resource.
	 * 
	 * @param context
	 * @param thingId
	 * @param view
	 * @param action 
	 * @param expectedRights
	 *            the rights expected on the listed resources.
	 * @param extraInfo
	 * @param mechanics
	 * 
	 * @see #execute(IContext, IThingID, IPagingCookie, int, IRightSet, int, boolean, boolean, IContainerMechanics)  execute
	 * @see IViewableContainerPolicy#getPagingCookie getPagingCookie
	 * 
	 * @return IListView
	 * 
	 * @throws PortalException
	 */
	protected IListView<? extends IView> execute(IContext context, 
												 IThingID thingId, 
												 String view, 
												 int action, 
												 IRightSet expectedRights, 
												 int depth,
												 boolean includeItems,
												 boolean extraInfo,
												 IContainerMechanics mechanics) throws PortalException
	{
		// The paging cookie for a named view is obtained from the container's viewable business
		// policy, not from the storage mechanics.
		IBizPolicyManager bizPolicy = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		IViewableContainerPolicy viewable = (IViewableContainerPolicy)bizPolicy.getBizPolicy(thingId);
		IPagingCookie cookie = viewable.getPagingCookie(context, thingId, view);
		
		return (execute(context, 
						thingId,
						cookie, 
						action, 
						expectedRights, 
						depth,
						includeItems,
						extraInfo,
						mechanics));
	}
	
	/**
	 * Execute command on the given resource.
	 * 
	 * @param context
	 * @param thingId
	 * @param start
	 * @param size
	 * @param sort
	 * @param order
	 * @param expectedRights
	 *            the rights expected on the listed resources.
	 * @param extraInfo
	 * @param mechanics
	 * 
	 * @see IContainerMechanics#createPagingCookie createPagingCookie
	 * @see #execute(IContext, IThingID, IPagingCookie, int, IRightSet, int, boolean, boolean, IContainerMechanics) execute
	 * 
	 * @return IListView
	 * 
	 * @throws PortalException
	 */
	protected IListView<? extends IView> execute(IContext context, 
												 IThingID thingId, 
												 int start, 
												 int size, 
												 String sort, 
												 String order, 
												 IRightSet expectedRights, 
												 int depth, 
												 boolean includeItems, 
												 boolean extraInfo,
												 IContainerMechanics mechanics) throws PortalException
	{
		// Builds the paging cookie with an empty view name. Action 0 is then passed on, so the
		// cookie's position comes only from start and size.
		IPagingCookie cookie = 
			mechanics.createPagingCookie(thingId, context.getUserID(), "", start, size, sort, order);
		
		return (execute(context, 
				        thingId, 
						cookie, 
						0, 
						expectedRights, 
						depth,
						includeItems, 
						extraInfo, 
						mechanics));
	}

	/**
	 * Execute command on the given resource.
	 * 
	 * @param context
	 * @param thingId
	 * @param cookie
	 * @param action 
	 * @param expectedRights
	 *            the rights expected on the listed resources.
	 * @param extraInfo
	 * @param mechanics
	 * 
	 * @see IContainerMechanics#listChildren listChildren
	 * 
	 * @return IListView
	 * 
	 * @throws PortalException
	 */
	protected IListView<? extends IView> execute(IContext context, 
												 IThingID thingId, 
												 IPagingCookie cookie, 
												 int action, 
												 IRightSet expectedRights, 
												 int depth,
												 boolean includeItems,
												 boolean extraInfo,
												 IContainerMechanics mechanics) throws PortalException
	{
		IListView<? extends IView> list = null;
		
		/**
		 * Immediate children including items are listed with "listChildren";
		 * everything else goes through "listDescendants".
		 */
		if (!(includeItems && depth == 1))
		{
			if (!(context.isAdminSession()) )
			{
				list = mechanics.listDescendants(thingId, context.getUserID(), cookie, action, expectedRights, depth, includeItems);
			}
			else
			{
				list = mechanics.listDescendants(thingId, cookie, action, expectedRights, depth, includeItems);
			}
		}
		else
		{
			if (!(context.isAdminSession()) )
			{
				list = mechanics.listChildren(thingId, context.getUserID(), cookie, action, expectedRights);
			}
			else
			{
				list = mechanics.listChildren(thingId, cookie, action, expectedRights);
			}
		}
		
		// With extraInfo, each child that has a thing ID is replaced by a full view from its own
		// mechanics. Children whose URI is not an IThingID are kept as they came from the list.
		if (extraInfo)
		{
			// The copy starts as a copy of the original list, so copy.set(i, ...) keeps the same
			// indices; positions that are not replaced keep their original entries.
			IListView<IView> copy = new ListView<IView>();

			copy.addAll(list);
			
			for (int i=0; i<list.size(); i++)
			{
				IView child = (IView)list.get(i);
				IURI childUri = child.getURI();
				if (childUri instanceof IThingID)
				{
					IThingID childId = (IThingID)childUri;
					IViewableMechanics childMech = (IViewableMechanics)getMechanics(childUri);
					IView newView = childMech.view(childId, context.getUserID());
					
					// The full view lacks the listing-specific data such as rights, relation type,
					// depth and path, so that data is carried over from the listed view.
					if ((child instanceof IThingView) && (newView instanceof IThingView))
					{
						// copy thing view info over
						
						IThingView src = (IThingView)child;
						IThingView dst = (IThingView)newView;
						dst.putViewInfo(src.getThingID(), src.getUserID(), src.getAccessRights(), 
										src.getRelType(), src.getHasSubcontainers(), src.getDepth(), src.getPath());
					}
					
					copy.set(i, newView);
				}
			}
			
			list = copy;
		}
		
		return (list);
	}

	
	/**
	 * Fire the success event.
	 * 
	 * @param context
	 * @param thingId
	 * @param mechanics
	 * 
	 * @throws BizException
	 */
	protected void fireSuccessEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException
	{		
		// Events are fired only when the context traits enable them; the same rule holds for the
		// failed and denied events.
		if (context.getTraits().hasEvents())
		{
			try 
			{
				// Event code 512 marks success, 1280 marks failure and 1024 marks denial; the
				// codes are passed as given to fireViewEvent.
				mechanics.fireViewEvent(thingId, context.getUserID(), 512);
			}
			catch (PortalException pe) 
			{
				throw new BizException(pe, COMMAND_NAME);
			}
		}
	}
	
	/**
	 * Fire the failed event.
	 * 
	 * @param context
	 * @param thingId
	 * @param mechanics
	 * 
	 * @throws BizException
	 */
	protected void fireFailedEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException 
	{
		if (context.getTraits().hasEvents())
		{
			try 
			{
				mechanics.fireViewEvent(thingId, context.getUserID(), 1280);
			}
			catch (PortalException pe) 
			{
				throw new BizException(pe, COMMAND_NAME);
			}
		}
	}
	
	/**
	 * Fire the denied event.
	 * 
	 * @param context
	 * @param thingId
	 * @param mechanics
	 * 
	 * @throws BizException
	 */
	protected void fireDeniedEvent(IContext context, IThingID thingId, IBasicMechanics mechanics) throws BizException 
	{
		if (context.getTraits().hasEvents())
		{
			try 
			{
				mechanics.fireViewEvent(thingId, context.getUserID(), 1024);
			}
			catch (PortalException pe) 
			{
				throw new BizException(pe, COMMAND_NAME);
			}
		}
	}	
}
