/*
 * Implements a directory principal provider that is backed by LDAP. Authentication binds a pooled
 * connection with the user's DN and password. Group members are resolved by reading the group's
 * members attribute and searching for the matching users and groups in chunks. Group membership
 * uses a quick-search shortcut, a membership query, or a query across every registered LDAP
 * directory service when group-over-service is on. The cross-service query records per-service
 * failures in a shared field that getExceptions exposes, so that field reflects only the most
 * recent such query. The create, add-to-group and remove-from-group operations always throw.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.LdapTools;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.resources.Xt_ldapdirsvcResources;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.view.LdapDirPrincipalListView;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.view.LdapDirUserView;
import com.talrero.portal.service.dir.AuthenticationException;
import com.talrero.portal.service.dir.DirectoryTools;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.dir.impl.DirPrincipalProvider;
import com.talrero.portal.service.dir.impl.DirService;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPReferralException;

import org.slf4j.Logger;

public class LdapDirPrincipalProvider extends DirPrincipalProvider
{
	private Logger logger = LoggingUtils.getLogger(getClass(), new String[] { "directory", "ldapdirsvc" });
		
	/**
	 * Caps how many member DNs go into one LDAP search, because each chunk becomes a single OR
	 * filter with one RDN term per DN.
	 */
	private static final int MEMBERS_RESULT_CHUNK_SIZE = 500;
	
	protected LdapDirService m_ldapDirService;
    /**
     * Maps a directory service name to an error message. It is replaced with a new map on each
     * queryAllDirServices call and stays null until the first one.
     */
    private Map<String, String> exceptions;

	public LdapDirPrincipalProvider(DirService dirService)
	{
		super(dirService);
		// The cast means this provider can only be built around an LdapDirService; any other
		// DirService fails here with a ClassCastException.
		m_ldapDirService = (LdapDirService) dirService;
	}

	/**
	 * Credentials must be a String because of the cast at the bind. A null user, or a disabled
	 * LdapDirUserView, is rejected before any connection is checked out.
	 */
	protected void authenticateImpl(IDirUser user, Object credentials) throws PortalException, AuthenticationException
	{
		if (user == null)
		{
			throw new AuthenticationException(null);
		}
		else if (user instanceof LdapDirUserView && ((LdapDirUserView) user).isDisabled())
		{
			throw new AuthenticationException(user.getName());
		}

		logger.debug("Authenticating user: " + user.getDN());
		
		LdapConnectionHolder ldapConnectionHolder = null;
		try
		{
			// The checked-out connection is always returned in the finally block, including when
			// the bind throws.
			ldapConnectionHolder = m_ldapDirService.checkout();
			LDAPConnection ldapConnection = ldapConnectionHolder.getLdapConnection();
			ldapConnection.authenticate(user.getDN(), (String) credentials);
			// A bind that returns without throwing but leaves the connection unauthenticated is
			// still treated as a failed login.
			if (!ldapConnection.isAuthenticated())
			{
				throw new AuthenticationException(user.getName());
			}
		}
		catch (LDAPException e)
		{
			// Invalid credentials are an expected outcome, so they are logged only at debug level.
			// Every LDAP error, whatever its cause, becomes the same AuthenticationException
			// carrying the user name.
			if (LDAPException.INVALID_CREDENTIALS != e.getLDAPResultCode())
			{
				logger.error(e.getMessage(), e);
			}
			logger.debug(e.getMessage(), e);
			throw new AuthenticationException(user.getName());
		}
		finally
		{
			if (ldapConnectionHolder != null)
				m_ldapDirService.checkin(ldapConnectionHolder, true);
		}
	}

	@SuppressWarnings("unchecked")
	public IDirPrincipalList getMembers(IURI principalURI) throws PortalException
	{
		LdapDirConfig dirConfig = (LdapDirConfig) m_ldapDirService.getDirConfig();

		// The name of the members attribute comes from the configuration, and the value can come
		// back in any of four shapes.
		Object membersObj = m_ldapDirService.getAttribute(principalURI, dirConfig.getMembers());
		
		// The guard handles null, empty and unsupported types up front, so every branch below can
		// cast without checking again.
		if (	membersObj == null
			||	(	!(	membersObj instanceof String ||
						membersObj instanceof String[] ||
						membersObj instanceof byte[][] ||
						membersObj instanceof byte[]))
			||	(membersObj instanceof String &&
					StringTools.isEmpty((String)membersObj))				// empty String
			||	(membersObj instanceof String[] &&
					0 == ((String[])membersObj).length)						// empty String[]
			||	(membersObj instanceof byte[][] &&
					0 == ((byte[][])membersObj).length)						// empty byte[][]
			||	(membersObj instanceof byte[] &&
					0 == ((byte[])membersObj).length))						// empty byte[]
		{
			logger.warn("Attribute either empty or returned in a type, " + 
						(membersObj == null ? 
								"" : membersObj.getClass()) + 
						", which is not supported. Returning empty list.");
			return new DirPrincipalListView();
		}
		
		String[] members = null;

		try
		{
		    // the attribute can be a String, a byte[], a String[] or a byte[][]
		    if (membersObj instanceof String)
		    {
		        // A single value that spells "null" in any letter case leaves members null, and
		        // the next check then returns an empty list.
		        if(!"null".equalsIgnoreCase((String) membersObj))
		        {
		            members = new String[] {(String) membersObj};
		        }
		    }
		    else if (membersObj instanceof String[])
		    {
		        members = (String[]) membersObj;
		    }
		    else if (membersObj instanceof byte[])
		    {
		        // Binary attribute values are decoded as UTF-8 before they are used as DNs.
		        members = new String[] {new String((byte[]) membersObj, "UTF-8")};
		    }
		    else // byte[][]
		    {
		        byte[][] attribs = (byte[][]) membersObj;
		        members = new String[attribs.length];
		        for (int i = 0; i < attribs.length; i++)
		        {
		            members[i] = new String(attribs[i], "UTF-8");
		        }
		    }
		}
		catch (UnsupportedEncodingException e)
		{
			logger.warn("Exception when tried to convert attribute from byte to String", e);
		}
		
		if(members == null || members.length == 0)
		{
			return new DirPrincipalListView();
		}

		logger.debug("Getting members of LDAP group ->" +principalURI.toString());

		
		//if the list is big enough the getMembersChunk is called multiple times
		List<String[]> chunkedMembers = ListTools.splitArray(members, MEMBERS_RESULT_CHUNK_SIZE);
		IDirPrincipalList userPrincipalList = new DirPrincipalListView();
		
		logger.debug("Split members into "+ chunkedMembers.size() +" chunks, chunk size is: "+MEMBERS_RESULT_CHUNK_SIZE);
		for ( String[] membersChunk:chunkedMembers)
		{
			userPrincipalList.
				addAll(getMembersChunk(dirConfig, membersChunk));
		}

		return userPrincipalList;
	}
	
	@SuppressWarnings("unchecked")
	private IDirPrincipalList getMembersChunk(LdapDirConfig dirConfig, String[] members) throws PortalException
	{
		List<String> memberList = new ArrayList<String>();
		IDirPrincipalList userPrincipalList = new LdapDirPrincipalListView();
	
		StringBuffer queryBuffer = new StringBuffer(256);

		queryBuffer.append("(|");
		for (int index = 0; index < members.length; index++)
		{
			String dn = members[index];
			
			String attrSet = DirectoryTools.getRDN(dn);
			attrSet = DirectoryTools.getEscapedRDN(attrSet);
			// Normalized full DNs are kept because an RDN filter can also match entries under
			// other parents. User hits are kept only when their normalized DN is one of the listed
			// members.
			memberList.add(DirectoryTools.normalizeDN(dn));
			queryBuffer.append("(").append(attrSet).append(")");
		}
		queryBuffer.append(")");
		
		StringBuffer userQueryBuffer = new StringBuffer();
			
		userQueryBuffer = new StringBuffer();
		userQueryBuffer.append("(&");
		userQueryBuffer.append(LdapTools.getObjectClassQueryFragment(m_ldapDirService, IDirConstants.USER_TYPE)); // users
		userQueryBuffer.append(queryBuffer);
		userQueryBuffer.append(")");
	
		StringBuffer groupQueryBuffer = new StringBuffer();
		
		groupQueryBuffer = new StringBuffer();
		groupQueryBuffer.append("(&");
		groupQueryBuffer.append(LdapTools.getObjectClassQueryFragment(m_ldapDirService, IDirConstants.GROUP_TYPE)); // groups
		groupQueryBuffer.append(queryBuffer);
		groupQueryBuffer.append(")");
		
		
		logger.debug("User Query to LDAP - > " +userQueryBuffer.toString() );
		// Searches only this service first. Whether the other services are searched below depends
		// on how many users this search matched.
		IDirPrincipalList tempUserPrincipalList = m_ldapDirService.getDirQueryProvider().searchRaw(
				IDirConstants.USER_TYPE, userQueryBuffer.toString());
		logger.debug("Query returned  "+tempUserPrincipalList.size() +" principals");

		for (int i = 0; i < tempUserPrincipalList.size(); i++) {
			IDirPrincipal principal = tempUserPrincipalList.get(i);
			String normalizesDN = DirectoryTools.normalizeDN(principal.getDN());

			if(memberList.contains(normalizesDN))
				userPrincipalList.add(principal);
		}	
		
		IDirPrincipalList groupPrincipalList = 
				m_ldapDirService.getDirQueryProvider().
				searchRaw(IDirConstants.GROUP_TYPE, groupQueryBuffer.toString());

		// When fewer users were found than member DNs and group-over-service is on, the other LDAP
		// services are searched with the same filter. Their results are kept only when the DN is
		// a listed member, and a failure in one service is logged and skipped.
		if (	dirConfig.getGroupOverService() &&
				members.length > userPrincipalList.size()) {
			// Some of the group members can be in another LDAP
	        // repository. Try to locate them.
			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
	        IThingIDList dirs = dirSystem.getDirectoryServices();
	        Iterator<?> it = dirs.getList().iterator();
	        while(it.hasNext()) {
	        	IThingID dirServiceID = (IThingID)it.next();
	        	try {
	        		IDirService dirService = dirSystem.getDirectoryServiceFromThingID(dirServiceID);
	        		// The comparison is by identity, so only this exact service instance is
	        		// skipped. Services that are not LDAP services are ignored.
	        		if(dirService != m_ldapDirService &&
	        				dirService instanceof LdapDirService) {
	        			IDirPrincipalList uPL = dirService.getDirQueryProvider().
	        					searchRaw(IDirConstants.USER_TYPE, userQueryBuffer.toString());
	        			for (int j = 0; j < uPL.size(); j++) {
	        				IDirPrincipal principal = uPL.get(j);
	        				// Users from other services pass the same normalized-DN membership
	        				// check as local users.
	        				if (memberList.contains(DirectoryTools.normalizeDN(principal.getDN())))
	        					userPrincipalList.add(principal);
	        			}
	        		}
				} catch (Exception e) {
					logger.warn(e.getMessage(), e);
				}
	        }
		}
		
		logger.debug("retrieved " + userPrincipalList.size() + " users.");
		logger.debug("retrieved " + groupPrincipalList.size() + "groups");
		
		// Groups are appended after users, so callers get the users first, then the groups.
		userPrincipalList.addAll( groupPrincipalList );
		return userPrincipalList;
	}

	@SuppressWarnings("unchecked")
	public IDirPrincipal createPrincipal(int type, String uid, Map properties) throws PortalException
	{
		// Principals cannot be created through this provider; the call always fails with a
		// resource-keyed message.
		throw new PortalException(Xt_ldapdirsvcResources.class, "POP.012.0001.wm_xt_ldapdirsvc");
	}
	
	public void deletePrincipal(IURI principalURI) throws PortalException
	{
	}

	public void addPrincipalToGroup(IURI principalURI, IURI groupURI) throws PortalException
	{
		// Both group-editing operations share the same message key.
		throw new PortalException(Xt_ldapdirsvcResources.class, "POP.012.0003.wm_xt_ldapdirsvc");
	}

	public void removePrincipalFromGroup(IURI principalURI, IURI groupURI) throws PortalException
	{
		throw new PortalException(Xt_ldapdirsvcResources.class, "POP.012.0003.wm_xt_ldapdirsvc");
	}
	
	/**
	 * Picks one of three paths. With group-over-service on, all LDAP services are queried.
	 * Otherwise, with quick search on and a user principal, the shortcut result is returned
	 * directly. In every other case, a membership query runs against this service only.
	 */
	protected IDirPrincipalList queryGroupMembership(IDirPrincipal dirPrincipal) throws PortalException
	{
		LdapDirConfig conf = (LdapDirConfig) m_dirService.getDirConfig();
		IDirPrincipalList dirPrincipalList = null;
		
		if (conf.getGroupOverService()) {
			dirPrincipalList = queryAllDirServices(IDirConstants.GROUP_TYPE, dirPrincipal);
		} else {
			
			if(conf.getMembershipQuickSearch() != 0 
					&& dirPrincipal.getType() == IDirConstants.USER_TYPE ){
				dirPrincipalList = m_dirService.getDirQueryProvider().
											getMemberShipShortCut(dirPrincipal.getDN());
				return dirPrincipalList;
			}
			
			String query = LdapTools.getMembershipQuery(m_dirService, dirPrincipal);
			
			dirPrincipalList = m_dirService.getDirQueryProvider().
					searchRaw(IDirConstants.GROUP_TYPE, query);
		}
		
		return dirPrincipalList;
	}
	
	/**
	 * Visits every registered LDAP service, including this one. For this service with quick search
	 * enabled, only user principals get the shortcut result, and principals of any other type
	 * contribute nothing from it.
	 */
	private IDirPrincipalList queryAllDirServices(int type, IDirPrincipal dirPrincipal)
	{
		DirPrincipalListView dirPrincipalList =
			new DirPrincipalListView();
		 
        exceptions = new HashMap<String, String>(); 
        // Updated before each service's queries run, so a failure is recorded under the service
        // being processed. If listing the services itself fails, the entry is recorded under an
        // empty name.
        String dirServiceName = "";
		try {
			for ( IDirService dirService:getDirServices()) {
				if(dirService instanceof LdapDirService) {
	            	IThing thing = ((LdapDirService)dirService).
	            					getDirectoryServiceThing();
	            	dirServiceName = thing.getName();
	            	String query = LdapTools.getMembershipQuery(dirService, dirPrincipal);
	            	LdapDirConfig conf = (LdapDirConfig) dirService.getDirConfig();
	            	
	            	if(dirService.equals(m_dirService) 
	            			&& conf.getMembershipQuickSearch() != 0 ){
	            		
	            		if(dirPrincipal.getType() == IDirConstants.USER_TYPE)
	            			dirPrincipalList.addAll(dirService.getDirQueryProvider().
									getMemberShipShortCut(dirPrincipal.getDN()));
	            		
	            		continue;
	            	}
	            	dirPrincipalList.addAll((dirService.getDirQueryProvider().
							searchRaw(type, query)));
	            }
			}
		} catch (Exception e) {
			// The first failure ends the loop, and the results gathered so far are returned.
			// Referral exceptions are logged but not added to the map.
			logger.warn(e.getMessage(), e);
			if(!(e instanceof LDAPReferralException))
				exceptions.put(dirServiceName, e.getLocalizedMessage());
			
			return dirPrincipalList;
		} finally {
			// Runs on both the normal and the failure path, so the returned list always carries
			// the map from this call.
			dirPrincipalList.setExceptions( exceptions);
		}
		return dirPrincipalList; 
	}
	
	/**
	 * Resolves each registered directory service ID to its service, whether or not it is an LDAP
	 * service.
	 */
	private List<IDirService> getDirServices() throws PortalException {
		List<IDirService> services = new ArrayList<IDirService>();
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
        IThingIDList ids = dirSystem.getDirectoryServices();
        for (Object dirServiceID:ids.getList()) {
        	services.add(dirSystem.getDirectoryServiceFromThingID((IThingID) dirServiceID));
        }
		return services;
	}
	
	@Override
	public IDirPrincipalList getGroupMembership(IURI principalURI)
	throws PortalException
{
	// Delegates unchanged to the inherited lookup.
	return super.getGroupMembership(principalURI);
}

	/**
	 * Returns the shared map from the most recent queryAllDirServices call, not a map for any
	 * particular request, or null if no such call has run yet.
	 */
	public Map<String, String> getExceptions() {
		return exceptions;
	}
}
