package com.talrero.portal.bizPolicy.biz.dir;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.view.IViewableContainerPolicy;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.system.IURI;

/**
 * Functionality common to all principals, such as groups and users
 * 
 */
public interface IPrincipalBizPolicy extends IViewableContainerPolicy {
    /**
     * Implements:
     * <ol>
     * <li>If group, returns all members of group, flattened so that any subgroup members appear in group's member list.</li>
     * <li>If role, performs lookup within security realm, in a context based on the ctx URI, and returns list of flattened members of role.</li> 
     * <li>If user, returns list of closure of all groups which have user as member; context of lookup is provider of principal.</li>
     * </ol>
     * @param ctx
     * @param principalURI
     * @return
     */
    IDirPrincipalList getMembers(IContext ctx, IURI principalURI) throws BizException;
    /**
     * Returns members of this group. Only works if principalURI is of type IGroup.
     * 
     * @param ctx
     * @param principalURI Target group for which we want membership info
     * @return
     */
    IDirPrincipalList getGroupMembership(IContext ctx, IURI principalURI) throws BizException;
    /**
     * Role counterpart of getGroupMembership. For a role, getMembers does the realm-scoped,
     * flattened lookup described above; this method is the role-specific entry alongside
     * getGroupMembership.
     */
    IDirPrincipalList getRoleMembership(IContext ctx, IURI principalURI) throws BizException;
}
