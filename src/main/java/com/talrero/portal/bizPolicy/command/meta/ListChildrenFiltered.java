package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.view.IViewableContainerPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.SimpleListView;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * <code>ListChildrenFiltered</code> lists a set of resources for authorized 
 * users using Meta Resources as ListChildren does except that it returns 
 * only the resources that are of the given type.
 * 
 * <ol>
 * <li>The container resource, a named view and the type filter are taken
 * from the command bean.
 * <li>Unlike ListChildren ListChildrenFiltered completely enumerates the 
 * Resources list and returns only the filtered subset.  If there are no
 * objects of the type specified then an empty list is returned.
 * <li>If the filter is not positive, the listing is done as in ListChildren.
 * </ol>
 */


@Component(
		service = ICommand.class,
		property = { "name:String=listChildrenFiltered", "category:String=container", "securityRealm:String=securityrealm.command.public" }, 
		immediate = true  )
public class ListChildrenFiltered extends ListChildren 
{
	public static final String COMMAND_NAME = "listChildrenFiltered";

	/**
	 * Component constructor.
	 */
	public ListChildrenFiltered()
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
		return ListChildrenFilteredBean.class.getName();
	}
	
	@Override
	public Object handle(IContext context, ICommandBean commandBean) throws BizException 
	{
		ListChildrenFilteredBean cmdbean = (ListChildrenFilteredBean)commandBean;
		
		// The filtered command always uses the view-based path; the bean's start, size, sort and
		// order are not read here.
		return listChildren(context,
							cmdbean.getResourceURI(),
							cmdbean.getView(),
							cmdbean.getAction(),
							cmdbean.getExpectedRights(), 
							cmdbean.getDepth(),
							cmdbean.getIncludeItems(), 
							cmdbean.getExtraInfo(),
							cmdbean.getFilter());
	}

	
	/**
	 * List the resources contained in the container given by
	 * <code>resourceURI</code> filtered to only return those resources
	 * of the type supplied in the filter parameter.
	 * 
	 * <ol>
	 * <li> If the filter value is positive then the resource mechanics listChildren behaviour
	 *      will be emulated but behind the scenes the list of children will be retrieved 
	 *      wholesale and only those resources which are of the requested type will be
	 *      returned.
	 * <li> Otherwise this method will behave like the listChildren
	 *      super class method.
	 * </ol>
	 * 
	 * @param context
	 * @param resourceURI
	 * @param view
	 * @param action 
	 * @param expectedRights
	 *            if &gt;=0; then access is granted only if user has all the
	 *            bits/rights set in the number; if using negative numbers, then
	 *            access is granted only if user does not have any of the rights
	 *            bits set in the number.
	 * @param extraInfo
	 * @param filter
	 * @see ListChildren#listChildren(IContext, IThingID, String, int, IRightSet, int, boolean, boolean) 
	 * @return IListView
	 * 
	 * @deprecated
	 */
	@Deprecated
	public IListView<? extends IView> listChildren(IContext context, IThingID resourceURI, String view, int action, int expectedRights, int depth, boolean includeItems, boolean extraInfo, int filter) throws BizException
	{
		return (listChildren(context, resourceURI, view, action, new RightSet(expectedRights), depth, includeItems, extraInfo, filter));
	}
	
	
	/**
	 * List the resources contained in the container given by
	 * <code>resourceURI</code> filtered to only return those resources
	 * of the type supplied in the filter parameter.
	 * 
	 * <ol>
	 * <li> If the filter value is positive then the resource mechanics listChildren behaviour
	 *      will be emulated but behind the scenes the list of children will be retrieved 
	 *      wholesale and only those resources which are of the requested type will be
	 *      returned.
	 * <li> Otherwise this method will behave like the listChildren
	 *      super class method.
	 * </ol>
	 * 
	 * @param context
	 * @param resourceURI
	 * @param view
	 * @param action 
	 * @param expectedRights
	 *            the rights expected on the listed resources.
	 * @param extraInfo
	 * @param filter
	 * @see ListChildren#listChildren(IContext, IThingID, String, int, IRightSet, int, boolean, boolean) 
	 * @return IListView
	 */
	public IListView<? extends IView> listChildren(IContext context, IThingID resourceURI, String view, int action, IRightSet expectedRights, int depth, boolean includeItems, boolean extraInfo, int filter) throws BizException
	{
		// Only a positive filter takes the custom path, and a filter of 0, the bean default, falls
		// back to the plain listing. The custom path fires no success, denied or failed events and
		// does not call initiateWorkflow.
		if (filter > 0)
		{
			IContainerMechanics mechanics = null;
			
			try 
			{
				mechanics = (IContainerMechanics)getMechanics(resourceURI);
				
				checkAccess(context, resourceURI, mechanics); 				// check authorization
				
				IBizPolicyManager bizPolicy = PortalSystem.getComponentProvider(IBizPolicyManager.class);
				IViewableContainerPolicy viewable = (IViewableContainerPolicy)bizPolicy.getBizPolicy(resourceURI);
				IPagingCookie cookie = viewable.getPagingCookie(context, resourceURI, view);

				// 1 pages forward, 2 pages backward
				if (1 == action)
				{
					cookie.pageForward();
				}
				else if (2 == action)
				{
					cookie.pageBackward();
				}
			
				IThingIDList filteredChildren = new ThingIDList();
				IThingIDList sliceOfChildren = null;
				int start = 1;
				
				int pageSize = cookie.getPageSize();
				
				// A page size of zero or less would make the loop below fetch empty slices and
				// stop at once, so it is forced to 10.
				if (pageSize <=0) 
					pageSize = 10;
				
				int end = start + pageSize;
				
				// The loop fetches every child in slices of pageSize and keeps only those whose
				// type ID matches the filter. It ends on the first short slice; if the last full
				// slice happens to be exactly pageSize long, one extra empty call is made. For
				// example, with pageSize 10, the windows are 1-11, 11-21 and so on.
				do 
				{
					// Children are fetched with the user's ID even in admin sessions, and the
					// expected rights, depth and includeItems are not applied on this path.
					sliceOfChildren = mechanics.listChildren(resourceURI, context.getUserID(), start, end);
					
					for (int i=0; i < sliceOfChildren.size(); i++)
					{
						IThingID childID = sliceOfChildren.getThingID(i);
					
						if (childID.getTypeID() == filter)
							filteredChildren.add(childID);
					}
					
					start = end;
					end = start + pageSize;
					
				} while (sliceOfChildren != null && sliceOfChildren.size() == pageSize);
				
				// The total is the filtered count, so the cookie describes pages of matching
				// children rather than all children.
				cookie.setTotal(filteredChildren.size());
				
				IListView<IView> children = new SimpleListView<IView>();
				children.setCookie(cookie);
							
				if(cookie.getTotal() > 0)
				{
					// The cookie start is 1-based. For example, with start 11, page size 10 and
					// total 15, startIdx is 10 and endIdx is 15.
					int startIdx = cookie.getStart() - 1;
					int endIdx = Math.min(cookie.getTotal(), startIdx + cookie.getPageSize());
					
					IThingIDList subList = filteredChildren.subList(startIdx, endIdx);
				
					for (int i=0; i < subList.size(); i++)
					{
						IThingID childID = subList.getThingID(i);
						
						IViewableMechanics childMech = (IViewableMechanics)getMechanics(childID);
						IView newView = childMech.view(childID, context.getUserID());
						children.add(newView);
					}
				}
				
				return (children);
			}
			catch (PortalException pe) 
			{
				throw new BizException(pe, COMMAND_NAME);
			}
		}
		else
		{
			IListView<? extends IView> children = listChildren(context, resourceURI, view, action, expectedRights, depth, includeItems, extraInfo);
				
			return (children);
		}
	}
}
