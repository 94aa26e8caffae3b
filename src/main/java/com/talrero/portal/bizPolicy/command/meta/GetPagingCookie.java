/*
 * Builds a paging cookie for thing IDs, overriding the view package's GetPagingCookie so that
 * missing paging values get defaults.
 */
package com.talrero.portal.bizPolicy.command.meta;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IURI;

public class GetPagingCookie extends com.talrero.portal.bizPolicy.command.view.GetPagingCookie {

	public static final int DEFAULT_PAGE_SIZE = 10;
	public static final String DEFAULT_SORT = "name"; //$NON-NLS-1$
	public static final String DEFAULT_ORDER = "ascending"; //$NON-NLS-1$

    protected IPagingCookie createCookie(IContext context, IURI itemId, String view, int start, int pageSize,
            String sort, String order) throws PortalException {
    	IPagingCookie cookie = null;
    	
    	// For any URI that is not an IThingID, null included, no cookie is built and the method
    	// returns null.
    	if (itemId instanceof IThingID) {
    		IThingID thingId = (IThingID) itemId;
    	
	    	// The cookie comes from the view service of the thing's own meta context.
	    	cookie = (thingId.getMetaContext().getViewService()).createCookie();
	    	cookie.setResourceID(itemId);
	    	cookie.setView(view);
	    	cookie.setUserID(context.getUserID());
	
	    	// Zero counts as unset. A request of start 0, size 0, sort null and order null yields
	    	// start 1, size 10, sort name and order ascending. Negative numbers pass through
	    	// unchanged.
	    	if (start == 0) {
	    		start = 1;
	    	}
	
	    	if (pageSize == 0) {
	    		pageSize = DEFAULT_PAGE_SIZE;
	    	}
	
	    	if (sort == null) {
	    		sort = DEFAULT_SORT;
	    	}
			
	    	if (order == null) {
	    		order = DEFAULT_ORDER;
	    	}
	    	
	    	cookie.setStart(start);
	    	cookie.setPageSize(pageSize);
	    	cookie.setSort(sort);
	    	cookie.setOrder(order);
    	}
    	return cookie;
    }
}
