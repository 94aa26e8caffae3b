package com.talrero.portal.portlet.wm_xt_dbdirsvc.service;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_dbdirsvc.resources.DbdirsvcResources;
import com.talrero.portal.portlet.wm_xt_dbdirsvc.view.DbDirUserView;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.impl.BaseKey;
import com.talrero.portal.service.cache.impl.GroupCache;
import com.talrero.portal.service.cache.impl.RoleCache;
import com.talrero.portal.service.dir.AuthenticationException;
import com.talrero.portal.service.dir.IDirAuthenticator;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.dir.impl.DirPrincipalProvider;
import com.talrero.portal.service.dir.impl.DirService;
import com.talrero.portal.system.IURI;

import java.util.Map;

/**
 * This class is a prototype providing services to DbDirPrincipals.
 */
public class DbDirPrincipalProvider extends DirPrincipalProvider 
{
	public DbDirPrincipalProvider(DirService service) 
	{
		super(service);
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Operations
	//////////////////////////////////////////////////////////////////////////

	//////////////////////////////////////////////////////////////////////////
	// Protected Methods
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * Queries the given principal's group membership.
	 * @param dirPrincipal the principal whose group membership is to be returned
	 * @return IDirPrincipalList the list of ancestor groups
	 */
	protected IDirPrincipalList queryGroupMembership(IDirPrincipal dirPrincipal)
			throws PortalException {
		//get a hold of the configuration bean
		DbDirConfig dbDirConfig = (DbDirConfig) m_dirService.getDirConfig();

		//get a hold of the membership query specific to this principal's type (0 = user)
		String queryMembership = dirPrincipal.getType() == IDirConstants.USER_TYPE
				? dbDirConfig.getQueryUserMembership() : dbDirConfig.getQueryGroupMembership();

		// Also serves as the empty result returned when no membership query is configured.
		DirPrincipalListView result = new DirPrincipalListView();

		//if no membership query, return empty list
		if (StringTools.isEmpty(queryMembership)) {
			return result;
		}

		//execute the membership query for groups (type 1) and return the results
		return ((DbDirService) m_dirService).searchRaw(
				IDirConstants.GROUP_TYPE, queryMembership, new String[] {
						"\\{uid\\}", "\\{dn\\}" },
				new String[] { dirPrincipal.getName(), dirPrincipal.getDN() },
				true);
	}
	
	/**
	 * Calls the authenticator to authenticate the given user.
	 */
	protected void authenticateImpl(IDirUser user, Object credentials) throws PortalException, AuthenticationException
	{
		// disabled users are rejected before the authenticator is called
		if (user instanceof DbDirUserView) {
			// This check runs before the authenticator is looked up, so a disabled user is
			// rejected even when no authenticator is configured.
			if (((DbDirUserView)user).isDisabled()) {
				throw new AuthenticationException(user.getName());
			}
		}
		
		IDirAuthenticator auth = ((DbDirService)m_dirService).getAuthenticator();
		
		// With no authenticator configured, every login attempt fails with POP.012.0001.
		if (auth != null)
		{
			auth.authenticateUser(user, credentials);
		}
		else
		{
			// Directory could not authenticate this user
			throw new PortalException(DbdirsvcResources.class, "POP.012.0001.wm_xt_dbdirsvc");
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Operations
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the members of the group represented by the given URI.
	 * 
	 * @param principalURI the URI to a group principal whose members are being requested
	 * @return the list of members in the given group
	 * @throws PortalException in case of an error querying the directory
	 */
	public IDirPrincipalList getMembers(IURI principalURI) throws PortalException 
	{
		//Get a hold of the group in question
		IDirPrincipal dirPrincipal = m_dirService.getDirQueryProvider().lookup(principalURI);
		
		//Users (type 0) don't have members
		if (dirPrincipal.getType() == IDirConstants.USER_TYPE)
		{
			// Type 0 principals get an empty list without running any query. lookup must return a
			// principal, because a null result fails on getType.
			return new DirPrincipalListView();
		}
		
		//get a hold of the configuration bean
		DbDirConfig dbDirConfig = (DbDirConfig) m_dirService.getDirConfig();

		//get a hold of the query for user members
		String queryMembersUser = dbDirConfig.getQueryMembersUser();
		
		IDirPrincipalList membersUser = null;
		
		//if no user members query, use an empty list
		if (StringTools.isEmpty(queryMembersUser)) {
			// An empty list is used here so that the addAll at the end always has a list to work
			// with.
			membersUser = new DirPrincipalListView();
		}
		else
		{
			//execute the user members query (type 0)
			membersUser = ((DbDirService) m_dirService).searchRaw(
					IDirConstants.USER_TYPE, queryMembersUser, new String[] {
							"\\{uid\\}", "\\{dn\\}" },
					new String[] { dirPrincipal.getName(), dirPrincipal.getDN() },
					true);
		}
		
		//get a hold of the query for group members
		String queryMembersGroup = dbDirConfig.getQueryMembersGroup();
		
		IDirPrincipalList membersGroup = null;
		
		//if no group members query, use an empty list
		if (StringTools.isEmpty(queryMembersGroup)) {
			membersGroup = new DirPrincipalListView();
		}
		else
		{
			//execute the group members query (type 1)
			membersGroup = ((DbDirService) m_dirService).searchRaw(
					IDirConstants.GROUP_TYPE, queryMembersGroup, new String[] {
							"\\{uid\\}", "\\{dn\\}" },
					new String[] { dirPrincipal.getName(), dirPrincipal.getDN() },
					true);
		}
		
		// The result is the group members first, followed by the user members. The user list is
		// appended into the group list, so that list object is changed and returned.
		membersGroup.addAll(membersUser);
		return membersGroup;
		
	}
	
	//////////////////////////////////////////////////////////////////////////
	// IDirCreator methods
	//////////////////////////////////////////////////////////////////////////
	/**
	 * Attempts to create a principal with the given type, uid and properties.
	 * Since this is a DB directory service, creating a new principal isn't
	 * supported.
	 */
	public IDirPrincipal createPrincipal(int type, String uid, Map properties) throws PortalException
	{
		// This directory service does not support creating Users or Groups
		throw new PortalException(DbdirsvcResources.class, "POP.012.0002.wm_xt_dbdirsvc");
	}

	//////////////////////////////////////////////////////////////////////////
	// IDirDeleter methods
	//////////////////////////////////////////////////////////////////////////
	/**
	 * Attempts to delete the principal represented by the given URI.
	 * DbDirPrincipalProvider does not delete principals; the call is ignored.
	 */
	public void deletePrincipal(IURI principalURI) throws PortalException
	{
	}
	
	//////////////////////////////////////////////////////////////////////////
	// IDirMemberModifier methods
	//////////////////////////////////////////////////////////////////////////
	/**
	 * Attempts to add the user represented by the the given URI to the group
	 * represented by the given group URI.  Since this is a DB directory
	 * service, altering group membership isn't supported.
	 * @param principalURI the URI of the principal to add to the group
	 * @param groupURI the URI of the group to which the principal should be added
	 */
	public void addPrincipalToGroup(IURI principalURI, IURI groupURI) throws PortalException 
	{
		// This directory service does not support modifying User or Group memberships
		throw new PortalException(DbdirsvcResources.class, "POP.012.0004.wm_xt_dbdirsvc");
	}

	/**
	 * Attempts to remove the user represented by the the given URI from the group
	 * represented by the given group URI.  Since this is a DB directory
	 * service, altering group membership isn't supported.
	 * @param principalURI the URI of the principal to remove from the group
	 * @param groupURI the URI of the group from which the principal should be removed
	 */
	public void removePrincipalFromGroup(IURI principalURI, IURI groupURI) throws PortalException 
	{
		// This directory service does not support modifying User or Group memberships
		throw new PortalException(DbdirsvcResources.class, "POP.012.0004.wm_xt_dbdirsvc");
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Helper methods
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Invalidates this principal's group membership.
	 * @param principal the principal whose group membership is being invalidated
	 * @throws PortalException
	 */
	public void invalidateGroupCache(IDirPrincipal principal) throws PortalException
	{
		// Without a group cache, or without a directory principal ID to build a key from, this
		// method does nothing.
		GroupCache cache = getGroupCache();
		
		if ((cache != null) && (principal.getDirectoryPrincipalID() != null) )
		{
			ICacheKey cacheKey = cache.createKey(principal.getDirectoryPrincipalID());
			cache.flush(cacheKey);
		}
	}
	
	public void invalidateRoleCache(IDirPrincipal dirPrincipalID)
	{
		RoleCache cache = getRoleCache();
		if(null!=cache)
		{
			// The key is built from the principal object's toString, not from its directory
			// principal ID.
			ICacheKey cacheKey = cache.createKey(dirPrincipalID.toString());
			cache.flush(cacheKey);
			// also flush the principal's "group" entry
			cacheKey = new BaseKey(
					0,
					0,
					dirPrincipalID.toString() + "group", 0);
			// The second key uses the same toString value plus "group", with all other fields 0,
			// and must match the key used when that entry was cached.
			cache.flush(cacheKey);
		}	
	}
} // End DbDirPrincipalProvider class
