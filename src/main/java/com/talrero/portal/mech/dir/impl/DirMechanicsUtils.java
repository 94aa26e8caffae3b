package com.talrero.portal.mech.dir.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IPrincipalBizPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.dir.IDirConfig;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirGroup;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.dir.IRoleSystem;
import com.talrero.portal.service.dir.init.impl.InitializableUser;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DirMechanicsUtils
	implements IDirConstants
{
	public final static String	OBJECT_CLASS	    = "objectclass";

	public final static String	PROPERTY_USERID		= "userID";

	public final static String	PROPERTY_GROUPID	= "groupID";

	public final static String	PROPERTY_USERID_DEFAULT = "uid";

	public final static String	PROPERTY_GROUPID_DEFAULT= "cn";

	public final static String	PROPERTY_USEROBJECTCLASSFILTER	 = "userObjectClassFilter";

	public final static String	PROPERTY_GROUPOBJECTCLASSFILTER	 = "groupObjectClassFilter";

	public final static String	PROPERTY_USEROBJECTCLASS		 = "userObjectClass";

	public final static String	PROPERTY_GROUPOBJECTCLASS		 = "groupObjectClass";

	public final static String	PROPERTY_USEROBJECTCLASS_DEFAULT = "person";

	public final static String	PROPERTY_GROUPOBJECTCLASS_DEFAULT = "groupofuniquenames";

	private static IDirSystem dirSystem = PortalSystem.<IDirSystem> getComponentProvider(IDirSystem.class, "directory");
	
	/**
	 * Generate query to retrieve user or group by id. Returns query which first contains the object class, then an
	 * optional filter and then the user/group id. Special characters in the id are escaped so they
	 * cannot alter the query itself.
	 * @param dirService directory service
	 * @param query user or group id
	 * @param type 0 for user, otherwise group
	 * @return LDAP query
	 */
	public static String generateIDQuery(IDirService dirService, String query, int type)
	{
		IDirConfig dirConfig = dirService.getDirConfig();
		String propName = (0 == type) ? PROPERTY_USERID : PROPERTY_GROUPID;
		String id = (0 == type) ? PROPERTY_USERID_DEFAULT : PROPERTY_GROUPID_DEFAULT;

		try {
			// A failed configuration lookup keeps "uid" for users or "cn" for groups.
			id = dirConfig.getPropertyAsString(propName, id);
		}
		catch (PortalException ignore) {
			// keep the default attribute
		}
		
		StringBuffer buffer = new StringBuffer(256);

		buffer.append("(&");
		buffer.append(getObjectClassQueryFragment(dirService, type));

		// Double quotes are removed rather than escaped; the other special characters are escaped
		// next.
		query = StringTools.removeChars(query,"\""); // double quotes cannot be escaped
		query = escapeLDAPQuerySpecialChars(query);		
		// Example with defaults for a user: "(&(objectclass=person)(uid=jdoe))".
		buffer.append("(").append(id).append("=").append(query);
		buffer.append("))");

		return buffer.toString();
	}

	/**
	 * Generate query to retrieve user or group by security ID. Reserved characters in the id are escaped so they
	 * cannot alter the purpose of the query.
	 * @param dirService directory service
	 * @param query security ID
	 * @param type 0 for user, otherwise group
	 * @return LDAP query, or null if no UUID attribute is configured
	 */
	public static String generateUUIDQuery(IDirService dirService, String query, int type)
	{
		IDirConfig dirConfig = dirService.getDirConfig();
		try {
			String userUUIDAttribute = dirConfig.getPropertyAsString("userUUID", null);
			String propName = userUUIDAttribute; 
			
			// Without a configured UUID attribute there is no way to search by security ID, so
			// callers must handle null.
			if (StringTools.isEmpty(propName)){
				return null;
			}
			StringBuffer buffer = new StringBuffer(256);

			buffer.append("(&");
			buffer.append(getObjectClassQueryFragment(dirService, type));

			query = StringTools.removeChars(query,"\""); // double quotes cannot be escaped
			query = escapeLDAPQuerySpecialChars(query);
			buffer.append("(").append(propName).append("=").append(query);
			buffer.append("))");

			return buffer.toString();
		}
		catch (PortalException ignore) {
			// no query without configuration
		}
		
		return null;
	}

	/**
	 * Escapes NUL, backslash, asterisk and parentheses as backslash plus two hex digits, so
	 * "a*(b)" becomes "a\2a\28b\29". Backslash is escaped too, so existing escapes in the input
	 * are not kept. A null text throws.
	 */
	public static String escapeLDAPQuerySpecialChars(String text) {
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char curChar = text.charAt(i);
			switch (curChar){
			// LDAP search filter escaping
			case 0: escaped.append("\\00"); break;
			case '\\': escaped.append("\\5c"); break; 
			case '*': escaped.append("\\2a"); break; 
			case '(': escaped.append("\\28"); break; 
			case ')': escaped.append("\\29"); break; 
			default: escaped.append(curChar); 
			}
		}
		return escaped.toString();
	}

	/**
	 * Builds "(objectclass=X)" or, with a configured filter, "(&(objectclass=X)(filter))". Type 0
	 * means user, any other value group.
	 */
	public static String getObjectClassQueryFragment(IDirService dirService, int type)
	{
		IDirConfig dirConfig = dirService.getDirConfig();
		String filterQuery = null;
		String objectClass = (0 == type) ? PROPERTY_USEROBJECTCLASS_DEFAULT : PROPERTY_GROUPOBJECTCLASS_DEFAULT;

		try {
			if (type == 0) {
				filterQuery = dirConfig.getPropertyAsString(PROPERTY_USEROBJECTCLASSFILTER, null);
				objectClass = dirConfig.getPropertyAsString(PROPERTY_USEROBJECTCLASS, objectClass);
			}
			else {
				filterQuery = dirConfig.getPropertyAsString(PROPERTY_GROUPOBJECTCLASSFILTER, null);
				objectClass = dirConfig.getPropertyAsString(PROPERTY_GROUPOBJECTCLASS, objectClass);
			}
		}
		catch (PortalException ignore) {
			// keep the defaults
		}

		// An empty or missing filter leaves only the object class term, without the enclosing
		// "(&...)".
		boolean filter = !StringTools.isEmpty(filterQuery);
		StringBuffer buffer = new StringBuffer();

		if (filter) {
			buffer.append("(&");
		}

		buffer.append("(").append(OBJECT_CLASS).append("=");
		buffer.append(objectClass);
		buffer.append(")");

		if (filter) { 
			// A filter without a parenthesis is wrapped, so "ou=staff" becomes "(ou=staff)"; one
			// containing "(" is used as written.
			buffer.append(filterQuery.contains("(") ? filterQuery : "("+filterQuery+")");
			buffer.append(")");
		}

		return buffer.toString();
	}

	public static IUserService getUserService() 
	{
		return getMetaContext().getUserService();
	}

	private static IMetaContext getMetaContext() 
	{
		IMetaManager metaManager = PortalSystem.<IMetaManager> getComponentProvider(IMetaManager.class, "meta");
		return metaManager.getDefaultContext();
	}

	/**
	 * Initialize user with given principal URI
	 * 
	 * @param principalUri
	 *            to initialize
	 * @throws PortalException
	 */
	public static void initializeUser(IURI principalUri)
			throws PortalException
	{
		initializeUserWithResult(principalUri);
	}
	

	/**
	 * Initialize user with given principal URI and returns thing ID for the user object
	 * 
	 * @param principalUri
	 *            to initialize
	 * @return thing ID returned by the user service
	 * @throws PortalException
	 */
	public static IThingID initializeUserWithResult(IURI principalUri) 
		throws PortalException
	{
		IDirSystem dirSystem = PortalSystem.<IDirSystem> getComponentProvider(IDirSystem.class, "directory");
		// Throws ClassCastException if the looked-up object is not a principal.
		IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalUri);
		IDirService dirService = dirSystem.getDirectoryServiceFromThingID(dirPrincipal.getDirectoryServiceThingID());

		// The false flag is passed to InitializableUser as given.
		return getUserService().initializeUser(new InitializableUser(dirPrincipal, dirService, false));
	}
	
	/**
	 * Return list of resolved users from  IDirRole or IDirGroup 
	 * @param principalID role or group id
	 * @return list of user thing IDs
	 * @throws PortalException  
	 */
	public static Set<IThingID> getAffectedPrincipals(int principalID) 
		throws PortalException
	{
		Set<IThingID> result = new HashSet<IThingID>();

		IThingID principalThing = getMetaContext().getThingIDService().convertToCurrentFormat(principalID);
		
		IDirPrincipal principal = (IDirPrincipal)dirSystem.lookup(principalThing);
		if ((principal instanceof IDirRole) || (principal instanceof IDirGroup)){
			getUsersFromPrincipalEx(principalThing, result);
		} else if ((principal instanceof IDirUser)){
			result.add(principal.getDirectoryPrincipalID());
		}
		return result;
	} 
	
	
	/**
	 * Recursively collects users from nested roles and groups
	 * @param principalThing ID of the principal
	 * @param result list of resolved users
	 * @throws PortalException in case of error 
	 */
	public static void getUsersFromPrincipalEx(IThingID principalThing, Set<IThingID> result)
		throws PortalException
	{
		getUsersFromPrincipalEx(principalThing, result, new HashSet<IThingID>());
	}

	private static void getUsersFromPrincipalEx(IThingID principalThing, Set<IThingID> result, Set<IThingID> visited)
		throws PortalException
	{
		if (!visited.add(principalThing)) {
			return;
		}
		// Get real principal level members
		IDirPrincipal princ = (IDirPrincipal) dirSystem.lookup(principalThing);
		IURI uri = null;
		if (princ != null) {
			uri = princ.getDirectoryURI();
		}
		

		IBizPolicyManager bizPolicyManager = PortalSystem.<IBizPolicyManager> getComponentProvider(IBizPolicyManager.class);
		IPrincipalBizPolicy principalBizPolicy = (IPrincipalBizPolicy) bizPolicyManager.getBizPolicy("principal");

		// Members are read with an admin context, so the caller's own permissions do not limit the
		// result.
		IDirPrincipalList membersOfPrincipal = principalBizPolicy.getMembers(ContextFactory.acquireAdminContext(), uri);

		Iterator<IDirPrincipal> it = membersOfPrincipal.iterator();
		while (it.hasNext()) {
			IDirPrincipal pr = it.next();
			if ((pr instanceof IDirRole) || (pr instanceof IDirGroup)){
				getUsersFromPrincipalEx(pr.getDirectoryPrincipalID(), result, visited);
			} else if ((pr instanceof IDirUser)){
				result.add(pr.getDirectoryPrincipalID());
			}
		}
	}

	/**
	 * Return the direct members of IDirRole or IDirGroup
	 * @param principalThing thing id
	 * @param result list of resolved members
	 * @throws PortalException in case of error
	 */
	public static void getUsersFromPrincipal(IThingID principalThing, Set<IThingID> result)
		throws PortalException
	{
		// Get real principal level members
		IDirPrincipal princ = (IDirPrincipal) dirSystem.lookup(principalThing);
		IURI uri = null;
		if (princ != null) {
			uri = princ.getDirectoryURI();
		}
		

		IBizPolicyManager bizPolicyManager = PortalSystem.<IBizPolicyManager> getComponentProvider(IBizPolicyManager.class);
		IPrincipalBizPolicy principalBizPolicy = (IPrincipalBizPolicy) bizPolicyManager.getBizPolicy("principal");

		IDirPrincipalList membersOfPrincipal = principalBizPolicy.getMembers(ContextFactory.acquireAdminContext(), uri);

		Iterator<IDirPrincipal> it = membersOfPrincipal.iterator();
		while (it.hasNext()) {
			IDirPrincipal pr = it.next();
			result.add(pr.getDirectoryPrincipalID());
		}
	}	

	/**
	 * Decides whether <em>assignee</em> is "acceptable" as direct member by the referred role or group.
	 */
	public static boolean acceptAsMember(IDirPrincipal assignee, IDirPrincipal dirRolePrincipal)
		throws PortalException
	{
		if (assignee instanceof IDirUser) {
			if (dirRolePrincipal instanceof IDirRole) {
				return acceptByRole(assignee, (IDirRole)dirRolePrincipal);
			} else if (dirRolePrincipal instanceof IDirGroup) {
				return acceptByGroup(assignee, (IDirGroup)dirRolePrincipal);
			}
		}
		return false;
	}
	
	private static boolean acceptByRole(IDirPrincipal assignee, IDirRole dirRole)
			throws PortalException
	{
		IRoleSystem roleSystem = dirSystem.getRoleSystem();
		IRoleProvider provider = roleSystem.getRoleProviderFromThing(dirRole.getRoleProviderID());
		// Membership is decided by the role provider that owns the role.
		return provider.isMemberOfRole(assignee.getURI(), dirRole);
	}

	private static boolean acceptByGroup(IDirPrincipal assignee, IDirGroup dirGroup)
		throws PortalException
	{
		// Looks up the assignee's own directory service, since group membership is read from
		// there.
		IDirService ds = dirSystem.getDirectoryServiceFromThingID(assignee.getDirectoryServiceThingID());
		IDirPrincipalList groupMembership = ds.getDirPrincipalProvider().getGroupMembership(assignee.getURI());
		
		return groupMembership.contains(dirGroup);
	}
}
