package com.talrero.portal.bizPolicy.biz.access;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.service.meta2.access.IAceView;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

import java.util.Collection;
import java.util.List;

/**
 * Access-related business policy.
 * 
 */
public interface IAccessPolicy extends IBizPolicy
{
    /**
     * Sets ACLs.
     * @param ctx
     * @param aclTarget may be null
     * @param principals
     * @param replaceAcl
     * @param allow
     * @param deny
     * @param readRights
     * @param writeRights
     * @param executeRights
     * @deprecated use {@link #setAcesEx(IContext, IThingID, List, boolean, Collection, Collection, Collection)}
     */
    @Deprecated
    void setAces(IContext ctx, IThingID aclTarget, List<? extends IURI> principals, boolean replaceAcl, int allow, int deny,
        int readRights, int writeRights, int executeRights) throws BizException;

    /**
     * Sets an ACL view entry.
     * @param ctx
     * @param aclTarget may be null
     * @param principals
     * @param replaceAcl if true, clears the old ACLs; if false, then just adds to it
     * @param allow 
     * @param deny
     * @param inherit
     */
    void setAcesEx(IContext ctx, IThingID aclTarget, List<? extends IURI> principals, boolean replaceAcl, Collection<? extends Object> allow,
        Collection<? extends Object> deny, Collection<? extends Object> inherit) throws BizException;

    /**
     * @deprecated use {@link IAccessPolicy#getAccessEx(IContext, IThingID, IURI)}
     */
    @Deprecated
    int getAccess(IContext ctx, IThingID thing, IURI principal) throws BizException;

    /**
     * This method looks for IRightsValues with the same type as the thing
     * passed in (e.g. IPortal vs IPortlet) then creates a simple object of type
     * IView containing the info that's useful to us on the client-side (e.g.
     * short strings for the titles, etc).
     * @param ctx Context needed for security purposes
     * @param type the property type we're looking for
     */
    IListView<IView> getRightsForType(IContext ctx, String type) throws BizException;

    /**
     * @param ctx Context needed for security purposes
     * @param thing
     * @param principal
     * @return a collection containing the rights and the resolved setting
     */
    Collection<Integer> getAccessEx(IContext ctx, IThingID thing, IURI principal) throws BizException;

    /**
     * Retrieve the list of AceViews, for display by the ACL editor.
     * 
     * @param aclTarget may be null
     * @return a IListView consisting of the ACL for this object
     */
    IListView<IAceView> getAclView(IContext ctx, IThingID aclTarget) throws BizException;

    /**
     * Removes ACLs
     * @param ctx
     * @param aclTarget may be null
     * @param principals
     * @param recurse removes the ACEs recursively from the children
     */
    void removeAces(IContext ctx, IThingID aclTarget, List<? extends IURI> principals, boolean recurse) throws BizException;

    /**
	 * Determines if a folder or portal page should be accessible to anonymous users.
	 * @param ctx
	 * @param aclTarget
	 * @param isAnon
	 * @param recurse if the target is a folder, apply to folder children
	 * @throws BizException
	 */
	void setAnonymous(IContext ctx, IThingID aclTarget, boolean isAnon, boolean recurse) throws BizException;

	/**
	 * is aclTarget marked as anonymous
	 * @param ctx
	 * @param aclTarget
	 * @return
	 * @throws BizException
	 */
	boolean isAnonymous(IContext ctx, IThingID aclTarget) throws BizException;

    /**
     * Sets the authentication scheme for a folder.
     * @param ctx
     * @param scheme authentication scheme
     */
    void setAuthScheme(IContext ctx, IThingID aclTarget, boolean recurse, String scheme) throws BizException;

    /**
     * Gets the current authentication scheme.
     * @return
     */
    String getAuthScheme(IContext ctx, IThingID aclTarget) throws BizException;

    /**
     * Sets the security realm.
     * @param ctx
     * @param aclTarget
     * @param realm
     * @param recurse
     * @throws BizException
     */
    void setSecurityRealm(IContext ctx, IThingID aclTarget, IThingID realm, boolean recurse) throws BizException;

    /**
     * Gets the security realm for the specified target.
     * @param ctx
     * @param securedTarget
     * @return
     * @throws BizException
     */
    IThingID getSecurityRealm(IContext ctx, IThingID securedTarget) throws BizException;

    /**
     * Removes the security realm at the specified target.
     * @param ctx
     * @param aclTarget
     * @param realm
     * @param recurse
     * @throws BizException
     */
    void removeSecurityRealm(IContext ctx, IThingID aclTarget, IThingID realm, boolean recurse) throws BizException;

    /**
     * Returns a listview of IRealmManagedObject
     * @param ctx
     * @param securedTarget
     * @return
     * @throws BizException
     */
    IListView<IView> listSecurityRealmObjects(IContext ctx, IThingID securedTarget) throws BizException;

    /**
     * Same as listSecurityRealmObjects
     * @param ctx
     * @param securedTarget
     * @return
     * @throws BizException
     * @deprecated
     */
    @Deprecated
    IListView<IView> listSecurityReamObjects(IContext ctx, IThingID securedTarget) throws BizException;

}
