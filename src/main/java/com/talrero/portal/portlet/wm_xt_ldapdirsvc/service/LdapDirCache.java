package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.QueryHolder;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.cookie.LdapPagingCookie;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.impl.DirCache;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.dir.impl.DirService;

/**
 * Query cache that stores full LDAP result lists and hands out only the requested page.
 */
public class LdapDirCache extends DirCache {

    public LdapDirCache(DirService dirService) {
        super(dirService);
    }

    public IDirPrincipalList putList(LdapPagingCookie cookie, QueryHolder queryHolder, IDirPrincipalList theList) throws PortalException {
        // Nothing is cached or sliced when the query cache is off or the list is null; the
        // unsliced list is returned as is.
        if (m_queryCacheEnabled && (theList != null)) {
            String key = queryHolder.getNormalizedCacheKey();
            // if ldapPagingCookie supports getting total count,
            // get total count from the cookie and set it on the retrieved list so it can be used by the Model Object Handler
            if (cookie.supportsTotal()) {
                int total = cookie.getTotal();
                // The total is stored on the cached full list so a later cache hit can restore it
                // onto a new cookie.
                theList.setInstanceData(Integer.valueOf(total));
            }
            super.putList(key, theList);
            // Important: we return a sub-list from the full list which makes it a view.
            // This view must not be cached as it reminds the entire list and hence defeats the cache implementation.
            theList = sliceList(cookie, queryHolder, theList);
        }
        return theList;
    }

    public IDirPrincipalList getList(LdapPagingCookie cookie, QueryHolder queryHolder) throws PortalException {
        IDirPrincipalList theList = null;
        if (m_queryCacheEnabled) {
            String key = queryHolder.getNormalizedCacheKey();
            theList = super.getList(key);
            if (theList != null) {
                if (cookie.supportsTotal()) {
                    // Assumes the cached list was put with the same cookie type; if supportsTotal
                    // now holds but no total was stored, the cast or unboxing fails.
                    int total = ((Integer) theList.getInstanceData()).intValue();
                    cookie.setTotal(total);
                }
                // Important: we return a sub-list from the full list which makes it a view.
                // This view must not be cached as it reminds the entire list and hence defeats the cache implementation.
                theList = sliceList(cookie, queryHolder, theList);

                // Since in this case DirService won't hit LDAP to get the list (the contract of LdapDirService.getUsersList),
                // we must set the cached result on the cookie (while in DirService.getUsersList when the result is loaded from LDAP
                // the cookie is already set as a result of the DirService.getList -> LdapDirService.getList call).
                cookie.setCachedResult(queryHolder, theList);
            }
        }
        return theList;
    }

    public boolean isCacheEnabled() {
        // A zero or negative timeout counts as disabled even if the cache flag is set.
        return this.m_cacheEnabled && m_timeout > 0;
    }

    //Returns a sublist (light weight view) of the given inItems that
    //includes only the items that should be returned for the specified page.
    static IDirPrincipalList sliceList(LdapPagingCookie cookie, QueryHolder queryHolder, IDirPrincipalList inItems) {
        // The cookie's page size is set even when the start index is out of range and an empty
        // page is returned.
        cookie.setPageSize(queryHolder.getTargetPageSize());

        int startIndex = queryHolder.getTargetStartIndex();
        int inSize = inItems.size();
        //If start index is bad (to the right of the list or less than 1), then return empty list;
        IDirPrincipalList outItems = new DirPrincipalListView();
        // Start index is one-based: 0, negative, or past the end gives an empty list that still
        // carries the cookie.
        if (!((startIndex > 0) && (startIndex <= inSize))) {
            outItems.setCookie(cookie);
            return outItems; //Adding no items, return empty list.
        }
        startIndex--; // use zero-based index
        int endIndex = startIndex + queryHolder.getTargetPageSize();
        // Clamps the last page, for example start 11, page size 10, size 15 returns items 11 to 15
        // as indexes 10 to 14.
        endIndex = endIndex > inSize ? inSize : endIndex;
        // False when the page size is zero or negative, leaving the page empty.
        if (startIndex < endIndex) {
            // outItems is a light weight view around inItems, so it needs to remain as a transient object.
            outItems.addAll(inItems.subList(startIndex, endIndex));
        }
        outItems.setCookie(cookie);
        return outItems;
    }
}
