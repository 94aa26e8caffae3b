package com.talrero.portal.service.dir;

import com.talrero.common.search.query.ISearchQuery;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IURI;

/**
 * Finds and lists the principals of one directory service. Types are 0 for users, 1 for groups and
 * 2 for roles.
 */
public interface IDirQueryProvider
{
	public IDirPrincipal lookup(IURI principalURI) throws PortalException;

	public IDirPrincipal lookupByDN(int type, String dn) throws PortalException;

	public IDirPrincipal lookupByID(int type, String id) throws PortalException;

	/**
	 * A group or, failing that, a user with this ID.
	 */
	default public IDirPrincipal lookupByID(String id) throws PortalException
	{
		// Groups win. When a group and a user share the ID, the group is returned, and the user
		// lookup runs only when no group matches.
		IDirPrincipal principal = lookupByID(1, id);
		return (principal != null) ? principal : lookupByID(0, id);
	}

	/**
	 * Finds a principal by the value of its UUID attribute; directories without one find nothing.
	 */
	default public IDirPrincipal lookupByUUID(int type, String uuid) throws PortalException
	{
		// Directories that support a UUID attribute override this.
		return null;
	}

	public IDirPrincipalList listPrincipals(int type, int start, int end) throws PortalException;

	public IDirPrincipalList listPrincipals(int type, IPagingCookie pagingCookie) throws PortalException;

	public IDirPrincipalList search(int type, String query) throws PortalException;

	public IDirPrincipalList search(int type, String query, IPagingCookie pagingCookie) throws PortalException;

	public IDirPrincipalList search(int type, ISearchQuery query) throws PortalException;

	public IDirPrincipalList search(int type, ISearchQuery query, IPagingCookie pagingCookie) throws PortalException;

	/**
	 * Runs a query in the directory's own syntax (an LDAP filter, a SQL condition, ...).
	 */
	public IDirPrincipalList searchRaw(int type, String rawQuery) throws PortalException;

	/**
	 * The groups that directly hold the principal with this DN, when the directory can tell
	 * without walking all groups.
	 */
	public IDirPrincipalList getMemberShipShortCut(String dn) throws PortalException;
}
