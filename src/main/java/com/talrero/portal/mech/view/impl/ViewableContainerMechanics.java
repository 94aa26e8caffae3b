/*
 * Builds a paging cookie for a container listing and fills in defaults for any paging values the
 * caller left unset. Only an item id that is an IThingID gets a cookie; any other URI yields null.
 * The cookie object comes from the overridable factory method, which asks the item's meta context
 * for its view service. The public method then sets the resource, view, user and paging values on
 * it.
 */
package com.talrero.portal.mech.view.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.dir.IUserMechanics;
import com.talrero.portal.mech.view.IViewableContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IURI;

/**
 * Implementation of {@link IViewableContainerMechanics}.
 */
public class ViewableContainerMechanics extends ViewableMechanics implements IViewableContainerMechanics {

    /**
     * Default constructor.
     */
    public ViewableContainerMechanics() {
        super();
    }
    
    /**
     * @see com.talrero.portal.mech.view.IViewableMechanics#createPagingCookie(com.talrero.portal.system.IURI, com.talrero.portal.service.meta2.thing.IThingID, java.lang.String, int, int, java.lang.String, java.lang.String)
     */
    public IPagingCookie createPagingCookie(IURI itemId, IThingID userId, String view, int start, int pageSize, String sort, String order) throws PortalException {
        IPagingCookie cookie = null;
        if (itemId instanceof IThingID) {
            IThingID thingId = (IThingID) itemId;
            cookie = createPagingCookie(thingId);
            cookie.setResourceID(itemId);
            cookie.setView(view);
            cookie.setUserID(userId);
            // Only exactly zero is replaced; a negative start is stored as given.
            if (start == 0) {
                // default start is 1
                start = 1;
            }
            // Page size resolves in order: the caller's value, then the user's stored preference,
            // then 10. For example, a caller value of 0 with a preference of 25 gives 25, and 0
            // with a preference of 0 gives 10.
            if (pageSize == 0) {
                // The mechanics the manager returns for the user id must implement IUserMechanics,
                // or this cast throws ClassCastException.
                IUserMechanics user = (IUserMechanics) getManager().getMechanics(userId);
                pageSize = user.getPageSize(userId);
                if (pageSize == 0) {
                    pageSize = 10;
                }
            }
            // Only null is defaulted; an empty sort or order string is kept.
            if (sort == null) {
                sort = "name";
            }
            if (order == null) {
                order = "ascending";
            }
            cookie.setStart(start);
            cookie.setPageSize(pageSize);
            cookie.setSort(sort);
            cookie.setOrder(order);
        }
        return cookie;    
    }

    /**
     * Allows subclasses to override the default paging cookie implementation.
     */
    protected IPagingCookie createPagingCookie(IThingID thingId) throws PortalException {
        // Subclasses can override this to return another cookie type; the caller fills in every
        // paging field afterwards either way.
        return thingId.getMetaContext().getViewService().createCookie();
    }
    
}
