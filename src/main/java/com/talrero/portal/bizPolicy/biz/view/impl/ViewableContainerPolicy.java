package com.talrero.portal.bizPolicy.biz.view.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.view.IViewableContainerPolicy;
import com.talrero.portal.bizPolicy.command.view.GetPagingCookie;
import com.talrero.portal.bizPolicy.command.view.PageBackward;
import com.talrero.portal.bizPolicy.command.view.PageForward;
import com.talrero.portal.bizPolicy.command.view.SetPagingCookie;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IURI;

import java.util.Collection;

/**
 * <p>
 * Provides access to the <code>IViewableContainer</code> commands.
 * </p>
 *
 */
public class ViewableContainerPolicy extends ViewablePolicy implements IViewableContainerPolicy
{
    
    /**
	 * Gets the IPagingCookie object which represents the paging cookie
     * for the specified item ID and view.
	 *
	 * @param oContext The IContext object that contains environmental information specific to the request.
     * @param oURI The URI of the Viewable Container object.
	 * @param sViewId The view ID of the Viewable Container object.
	 * @return The IPagingCookie object for the specified item ID and view. 
	 */
	@Override
	public IPagingCookie getPagingCookie(IContext oContext, IURI oURI, String sViewId) throws BizException
	{
		// Unlike VersionPolicy, commands here are looked up with the URI as well, so the command
		// chosen can depend on the target object.
		GetPagingCookie oClass = (GetPagingCookie)getCommand(oContext, "getPagingCookie", oURI);

        // Zero start, zero page size, null sort and order and a false reset are passed as the
        // defaults for this short form; what zero and null mean is decided by GetPagingCookie.
        return oClass.getPagingCookie(oContext, oURI, sViewId, 0, 0, null, null, false);
    }

	/**
	 * Gets an IPagingCookie object which represents the paging cookie for
     * the specified item ID and view.
     * This method also allows to define the page size, sort attribute and sort oder.
     * To change individual options without affecting the other, use setPagingCookie
     *
	 *
	 * @param oContext The IContext object that contains environmental information specific to the request.
	 * @param oURI The URI of the Viewable Container.
	 * @param sViewId The view ID of the Viewable Container.
     *
	 * @return The IPagingCookie object for the specified item ID and view
	 * and the specified pagesize, sort attribute, sort order and reset flag.
	 */
	@Override
	public IPagingCookie getPagingCookie(IContext oContext, IURI oURI, String sViewId, int start, int pageSize, String sort, String order, boolean reset) throws BizException
	{
		// This overload forwards every paging argument unchanged, so no range checks on start or
		// pageSize happen in this class.
		GetPagingCookie oClass = (GetPagingCookie)getCommand(oContext, "getPagingCookie", oURI);
        return oClass.getPagingCookie(oContext, oURI, sViewId, start, pageSize, sort, order, reset);
    }

	/**
     * Updates the paging cookie for the specified item ID and view to set the start index
     * and page size for items to return.
	 *
	 * @param oContext The IContext object that contains environmental information specific to the request.
     * @param oURI The URI of the Viewable object.
	 * @param sViewId The view ID of the Viewable object.
     * @param start the position in sort order for the first entry this operation updates to.
     * @param pageSize the numher of entries per page this operation updates to.
     * @param sort the item attribute by which the the data ordered by.
     * @param order the sort order (ascending or descending).
	 */
	@Override
	public void setPagingCookie(IContext oContext, IURI oURI, String sViewId, int start, int pageSize, String sort, String order) throws BizException
	{
		// There is no reset flag here, unlike getPagingCookie; the cookie is updated with the
		// given start, page size, sort and order.
		SetPagingCookie oClass = (SetPagingCookie)getCommand(oContext, "setPagingCookie", oURI);
        oClass.setPagingCookie(oContext, oURI, sViewId, start, pageSize, sort, order);
	}

	/**
	 * Updates the IPagingCookie object for the specified item ID and view to
     * reflect a backward movement (one page) within the view.
	 *
	 * @param oContext The IContext object that contains environmental information specific to the request.
     * @param oURI The URI of the Viewable Container object.
	 * @param sViewId The view ID of the Viewable Container object.	 
	 */
	@Override
	public void pageBackward(IContext oContext, IURI oURI, String sViewId) throws BizException
	{
		PageBackward oClass = (PageBackward)getCommand(oContext, "pageBackward", oURI);
        oClass.pageBackward(oContext, oURI, sViewId);
	}

	/**
	 * Updates the IPagingCookie object for the specified item ID and view to
     * reflect a forward movement (one page) within the view.
	 *
	 * @param oContext The IContext object that contains environmental information specific to the request.
     * @param oURI The URI of the Viewable Container object.
	 * @param sViewId The view ID of the Viewable Container object.	 
	 */
	@Override
	public void pageForeward(IContext oContext, IURI oURI, String sViewId) throws BizException
	{
		// The public method is spelled pageForeward to match the interface, while the command name
		// and command method are "pageForward"; renaming either side breaks the lookup or the
		// override.
		PageForward oClass = (PageForward)getCommand(oContext, "pageForward", oURI);
        oClass.pageForward(oContext, oURI, sViewId);
	}
	
	/**
     * Returns a collection of web service commands in the policy.
	 * @param oContext The IContext object that contains environmental information specific to the request.
     * @return a collection of web service commands in the policy.
     * @throws PortalException Thrown if there is a problem getting a web service command.
     */
	@Override
	public Collection getWebServiceCommands(IContext oContext) throws PortalException{
		// These overrides replace the deprecated ViewablePolicy versions that throw
		// UnsupportedOperationException, so this subclass is where paging actually works.
		Collection commands = super.getWebServiceCommands(oContext);
		// The names listed here must stay identical to those used in the lookups above, including
		// "pageForward" without the extra e.
		commands.add(getCommand(oContext,"getPagingCookie"));		
		commands.add(getCommand(oContext,"setPagingCookie"));
		commands.add(getCommand(oContext,"pageBackward"));		
		commands.add(getCommand(oContext,"pageForward"));
		return commands;
	}
	
}
