/*
 * Redeclares the five paging methods of IViewablePolicy with identical signatures and @Override.
 * In IViewablePolicy all five are @Deprecated, but these declarations carry no such annotation, so
 * calls made through an IViewableContainerPolicy reference resolve to non-deprecated members.
 */
package com.talrero.portal.bizPolicy.biz.view;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IURI;

public interface IViewableContainerPolicy extends IViewablePolicy {
    @Override
    public IPagingCookie getPagingCookie(IContext p_context, IURI p_uri, String p_pagingId) throws BizException;

    /**
     * Takes the same settings as setPagingCookie plus p_clearCache, so settings stored with one
     * can be passed again to the other.
     */
    @Override
    public IPagingCookie getPagingCookie(IContext p_context, IURI p_uri, String p_pagingId, 
                                         int p_pageSize, int p_cutoff, String p_sortField, 
                                         String p_direction, boolean p_clearCache) throws BizException;

    @Override
    public void setPagingCookie(IContext p_context, IURI p_uri, String p_pagingId, 
                                int p_pageSize, int p_cutoff, String p_sortField, 
                                String p_direction) throws BizException;

    @Override
    public void pageBackward(IContext p_context, IURI p_uri, String p_pagingId) throws BizException;

    @Override
    public void pageForeward(IContext p_context, IURI p_uri, String p_pagingId) throws BizException;
} // IViewableContainerPolicy
