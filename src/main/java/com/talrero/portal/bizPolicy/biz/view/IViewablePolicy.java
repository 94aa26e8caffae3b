/*
 * Base policy for resources addressed by IURI. view returns an IView of the resource, and getIcon
 * returns a String for the named view. The five deprecated methods handle a paging cookie keyed by
 * resource and paging id. getPagingCookie comes in a short form and a long form that adds page
 * size, cutoff, sort field, direction and a cache-clear flag. setPagingCookie takes the same
 * settings without the flag, while pageBackward and pageForeward take only the paging id. Each
 * method takes the caller's IContext first and signals failure with BizException.
 */
package com.talrero.portal.bizPolicy.biz.view;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

public interface IViewablePolicy
        extends IBizPolicy {
    public IView view ( IContext p_context, IURI p_uri )
            throws BizException;

    public String getIcon ( IContext p_context, IURI p_uri, String p_viewName )
    throws BizException;

    @Deprecated
    public IPagingCookie getPagingCookie ( IContext p_context, IURI p_uri,
                                           String p_pagingId )
    throws BizException;

    @Deprecated
    public IPagingCookie getPagingCookie ( IContext p_context, IURI p_uri,
                                           String p_pagingId,
                                           int p_pageSize,
                                           int p_cutoff,
                                           String p_sortField,
                                           String p_direction,
                                           boolean p_clearCache )
    throws BizException;

    @Deprecated
    public void setPagingCookie ( IContext p_context, IURI p_uri,
                                  String p_pagingId, int p_pageSize,
                                  int p_cutoff, String p_sortField,
                                  String p_direction )
    throws BizException;

    @Deprecated
    public void pageBackward ( IContext p_context, IURI p_uri,
                               String p_pagingId )
    throws BizException;

    @Deprecated
    public void pageForeward ( IContext p_context, IURI p_uri,
                               String p_pagingId )
    throws BizException;

    // End IViewablePolicy
} // End of interface IViewablePolicy
