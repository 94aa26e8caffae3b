package com.talrero.portal.bizPolicy.biz.dir;

import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicy;
import com.talrero.portal.bizPolicy.biz.view.IViewableContainerPolicy;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IURI;

import java.util.Map;

/**
 * Service API for working with principal containers, should be used as follows:
 * <ul>
 *   <li>list principal containers (i.e. directory services) available</li>
 *   <li>list principals within a container</li>
 *   <li>initialize a principal URI</li>
 *   <li>create a principal within a container</li>
 * <ul>
 * 
 */
public interface IDirServiceBizPolicy extends IBizPolicy, IViewableContainerPolicy
{
    /**
     * Lists principals in dirContainer with no paging cookie, so a single call yields one batch.
     * As in searchDirectoryRefined, count bounds how many come back. mask and idlethreshold are
     * handed to the implementation unchanged.
     */
    IDirPrincipalList listPrincipals(IContext ctx, IThingID dirContainer, int mask, int count, int idlethreshold) throws BizException;

    /**
     * Paged form of listPrincipals. Pass the IPagingCookie from an earlier call to continue that
     * listing, and count bounds each page. It takes no mask or idle threshold.
     */
    IDirPrincipalList listPrincipalsEx(IContext ctx, IThingID dirContainer, int count, IPagingCookie pc) throws BizException;

    /**
     * Searches dirContainer with a filter string instead of listing everything. This form has no
     * paging cookie; use the overload below to page through results. For a structured
     * ISearchQuery, use searchDirectoryRefined.
     */
    IDirPrincipalList searchDirectory(IContext ctx, IThingID dirContainer, int count, String filter) throws BizException;
    /**
     * Same search as above, continued with the supplied paging cookie.
     */
    IDirPrincipalList searchDirectory(IContext ctx, IThingID dirContainer, int count, String filter, IPagingCookie pc) throws BizException;

    /**
     * Provides access to Meta2 query dialects for directory searching
     * 
     * @param ctx a IContextinstance for this request
     * @param dirContainer container to search for principals in
     * @param count maximum # of principals to return
     * @param querySpec the querySpec syntax is a subset of what Meta.refine supports
     * @throws BizException
     */
    IDirPrincipalList searchDirectoryRefined(IContext ctx, IThingID dirContainer, int count, ISearchQuery querySpec) throws BizException;
    /**
     * @param ctx
     * @param dirContainer
     * @param count
     * @param querySpec
     * @param pc
     * @return
     * @throws BizException
     */
    IDirPrincipalList searchDirectoryRefined(IContext ctx, IThingID dirContainer, int count, ISearchQuery querySpec, IPagingCookie pc) throws BizException;
    /**
	 * Sets up a user in preparation for calling providePrincipal
	 * 
	 * @param ctx a IContextinstance for this request
	 * @param uri the principal we are interested in
	 * @return object for creating a principal
	 * @throws BizException
	 */
	IThingID initializePrincipal(IContext ctx, IURI uri) throws BizException;

	/**
	 * Creates a new user or group in the container
	 * @throws BizException
	 */
	IDirPrincipal createPrincipal(IContext ctx, IThingID provider, int iditem, String display, Map attrVals) throws BizException;

	/**
     * Deletes a principal
     * @throws BizException
     */
    void deletePrincipal(IContext ctx, IURI uri) throws BizException;

    /**
     * @param parentURI must be an IUserGroup directory URI
     * @param memberURI must be an IUser, IUserGroup, or IRole directory URI
     * @throws BizException
     */
	void addPrincipalToGroup(IContext ctx, IURI parentURI, IURI memberURI) throws BizException;
	/**
	 * @param roleURI must be an IUserGroup, IRole directory URI
	 * @param memberURI must be an IUser directory URI
	 * @throws BizException
	 */
	void addPrincipalToRole(IContext ctx, IURI roleURI, IURI memberURI) throws BizException;

    /**
     * @param parentURI must be an IUserGroup directory URI
     * @param memberURI must be an IUser, IUserGroup, or IRole directory URI
     * @throws BizException
     */
    void removePrincipalFromGroup(IContext ctx, IURI parentURI, IURI memberURI) throws BizException;
    /**
     * @param roleURI must be an IUserGroup, IRole directory URI
     * @param memberURI must be an IUser directory URI
     * @throws BizException
     */
    void removePrincipalFromRole(IContext ctx, IURI roleURI, IURI memberURI) throws BizException;


}
