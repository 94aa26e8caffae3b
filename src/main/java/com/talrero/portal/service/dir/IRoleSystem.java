package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;

import java.util.List;

/**
 * The roles of the portal and the role providers that decide their membership.
 */
public interface IRoleSystem
{
	public void shutdown();

	public IThingIDList getRoleProviders() throws PortalException;

	/**
	 * The role providers that apply to the given user.
	 */
	public IThingIDList getRoleProviders(IThingID userID) throws PortalException;

	/**
	 * Returns the initialized provider for a role provider thing, or null when its mechanics
	 * cannot create one.
	 */
	public IRoleProvider getRoleProviderFromThing(IThingID thingID) throws PortalException;

	/**
	 * Thing IDs of all roles.
	 */
	public IThingIDList getRoles() throws PortalException;

	/**
	 * The thing related to the role that holds its provider-specific data, or null.
	 */
	public IThingID getImplementationID(IDirRole dirRole) throws PortalException;

	/**
	 * The role object for a role thing ID.
	 */
	public IDirRole getRoleFromThing(IThingID thingID) throws PortalException;

	public IDirRole getAdminRole() throws PortalException;

	/**
	 * The thing ID of the role with the given distinguished name.
	 */
	public IThingID findRoleByDN(String dn) throws PortalException;

	/**
	 * Looks a role up by its name (the primary child name under the roles folder).
	 */
	public IDirRole lookupRoleByID(String uid) throws PortalException;

	public IPrincipalAttributeProvider getDefaultPrincipalAttributeProvider();

	/**
	 * A copy of the registered resolvers, safe to iterate while resolvers change.
	 */
	public List<IRoleResolver> getRoleResolvers();

	/**
	 * Clears the data cached for the principal.
	 */
	public void clearCache(IDirPrincipal principal) throws PortalException;

	/**
	 * The roles matching the query of the cookie, sorted by its sort expression, at most
	 * maxResults of them.
	 */
	public IListView<IDirRole> lookupRoles(IPagingCookie pagingCookie, int maxResults) throws PortalException;

	/**
	 * A paging cookie for lookupRoles, built from the given context.
	 */
	public IPagingCookie createRoleCookie(IContext context) throws PortalException;
}
