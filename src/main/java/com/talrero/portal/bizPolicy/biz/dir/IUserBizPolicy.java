package com.talrero.portal.bizPolicy.biz.dir;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/**
 * User-specific policy methods.
 * <ul>
 * <li>change start page, portal style, preferred language </li>
 * <li>list (recursive) groups to which a user belongs</li>
 * <li>etc.</li>
 * </ul>
 * 
 */
public interface IUserBizPolicy extends IPrincipalBizPolicy {
    /**
     * Directly set the start page on the user object provided in the context. 
     * Sets an attribute on the user directly.
     * @param ctx A IRequestContextrepresenting the user a whose start page you would  
     *            like to set.
     * @param startPage The reference to the Page TI
     */
    void setStartPage(IContext ctx, IURI principalURI, IThingID startPage) throws BizException;

    /**
     * Removes the start page URL from a User's properties. Effectively sets the start page to null.
     * @param ctx
     */
    void clearStartPage(IContext ctx, IURI principalURI) throws BizException;

    /**
     * Directly set the portal styleID on a user object
     * 
     * @param ctx IRequestContextthat contains a user that will ultimately have 
     * styleID set on it.
     * @param styleID the desired portal style
     */
    void setPortalStyle(IContext ctx, IURI principalURI, IThingID styleID) throws BizException;

    /**
     * Directly set page size on a user object
     * 
     * @param ctx IRequestContextthat contains a user that will ultimately have
     * pageSize set on it. 
     * @param pageSize integer that represents the number of portlets desired 
     * within that particular page
     */
    void setPageSize(IContext ctx, IURI principalURI, int pageSize) throws BizException;
    
    /**
     * Directly retrieve a user's preferred styleID.
     * 
     * @param Ctx IRequestContextthat contains a user whose styleID we wish to retrieve
     * @return the styleID
     * @throws BizException
     */
    IThingID getPortalStyle(IContext ctx, IURI principalURI) throws BizException;
}
