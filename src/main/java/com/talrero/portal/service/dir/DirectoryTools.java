/*
 * Static helpers for the portal directory service. They parse LDAP distinguished names, map
 * principal type names to type codes, build and resolve "/directory/<service>/<type>/..." URIs,
 * build the edit-page link for a principal and read display names. They also keep stored user DNs
 * in step with LDAP UUID attributes: updatePrincipalUUID loads UUIDs in bulk from every LDAP
 * directory, and resolveUserByUUID, when the UUIDUserResolution system property is true, rewrites
 * a user's stored DN, flushes that user's group and role cache entries and fires a DN-update
 * event. Components are fetched from PortalSystem on each call. The only class state is the type
 * map filled in the static block and the UUID flag read when the class is initialized.
 */
package com.talrero.portal.service.dir;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.dir.IPrincipalMechanics;
import com.talrero.portal.mech.portlet.IPortletMechanics;
import com.talrero.portal.mech.view.IViewableMechanics;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.dir.init.IInitializableUser;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.directory.IPrincipal;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletURL;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.encode.URLEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import netscape.ldap.LDAPDN;
import netscape.ldap.util.DN;
import netscape.ldap.util.RDN;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectoryTools implements IDirConstants
{

	private static Logger logger = LoggerFactory.getLogger(DirectoryTools.class);

	/**
	 * Returns the first RDN as "type=value" with its escapes removed, for example
	 * "uid=jdoe,ou=people,o=corp" gives "uid=jdoe". Only index 0 of the types and values is kept,
	 * so a multi-valued RDN such as "cn=a+sn=b" comes back as "cn=a". A null DN gives null.
	 */
	public static String getRDN(String dn)
	{
		if (dn == null)
		{
			return null;
		}
		
		int index = dn.indexOf(",");

		// A DN with no comma at all is taken as a single RDN and returned as is, without
		// unescaping. A DN whose only comma is escaped still goes through the parser below.
		if (index == -1)
		{
			return dn;
		}

		DN ldapDN = new DN(dn);
		Vector<?> rdns = ldapDN.getRDNs();

		RDN rdn = (RDN) rdns.get(0);
		dn = rdn.getTypes()[0] + "=" + rdn.getValues()[0];

		dn = LDAPDN.unEscapeRDN(dn);

		return dn;
	}

	public static String getEscapedRDN(String rdn)
	{
		// Escapes the characters that are special in an RDN; getRDN and the unEscapeRDN call undo
		// this.
		rdn = LDAPDN.escapeRDN(rdn);
		return rdn;
	}

	/*
	 * Returns the value of the first RDN of the dn, or null if it has none
	 */

	public static String getUID(String dn)
	{
		// Unlike getRDN, this scans the raw string, so dn must not be null. The loop skips commas
		// that isEscaped reports as escaped, so "cn=Smith\, J,ou=x" splits at the second comma and
		// the RDN is "cn=Smith\, J".
		int index = dn.indexOf(",");

		while (index != -1 && isEscaped(dn, index))
		{
			index = dn.indexOf(",", index + 1);
		}

		if (index == -1)
		{
			// With no unescaped comma, the whole string is the RDN.
			index = dn.length();
		}

		String rdn = dn.substring(0, index);

		// The RDN goes to StringTools.getLastSegment with "=" as the separator. The value is
		// trimmed and escapes are left in place, unlike getRDN.
		String uid = StringTools.getLastSegment(rdn, "=", false);

		if (uid == null)
		{
			return null;
		}

		return uid.trim();
	}

	/**
	 * Counts the run of backslashes just before index; an odd count means the character is
	 * escaped. In "x\,y" one backslash gives count 1, so the comma is escaped. In "x\\,y" the two
	 * backslashes escape each other, count 2, so it is not escaped. The index - count > 0 guard
	 * stops the scan at the start of the string.
	 */
	private static boolean isEscaped(String s, int index)
	{
		int count = 0;
		while (index - count > 0 && s.charAt(index - count - 1) == '\\')
		{
			count++;
		}
		return count % 2 == 1;
	}

	public static int getType(IURI principalURI)
	{
		// Maps segment 2 of the URI through getTypeID; any segment not in the type map yields 0.
		return getTypeID(principalURI.getSegment(2));
	}

	public static int getTypeID(String type)
	{
		int typeID = 0;

		// An unknown or null type name finds no entry, so the method returns 0 rather than
		// USER_TYPE, GROUP_TYPE or ROLE_TYPE.
		Integer value = s_typeMap.get(type);

		if (value != null)
		{
			typeID = value.intValue();
		}

		return typeID;
	}

	public static String getDN(IURI directoryURI) throws PortalException
	{
		String dn = null;

		// URIs with fewer than four segments return null. Otherwise segment 3 chooses how the tail
		// from segment 3 onward is read.
		if (directoryURI.getSize() >= 4)
		{
			String encodedUri = directoryURI.getSegments(3);
			String uriTypeSegment = directoryURI.getSegment(3);
			if ("meta".equals(uriTypeSegment))
			{
				// A "meta" tail is a portal thing URI. It must resolve (else POP.004.0128) and
				// must be an IPrincipal (else POP.004.0129, with the thing's class name, or an
				// empty string when the thing is null).
				IThingID thingID = (IThingID) PortalSystem.getPortalSystem().acquireURI(encodedUri);

				if (thingID == null)
				{
					throw new PortalException(Service.class, "POP.004.0128", new Object[] { directoryURI });
				}

				IThing principal = thingID.getThing();

				if (principal instanceof IPrincipal)
				{
					directoryURI = ((IPrincipal) principal).getDirectoryURI();
					// Recurses on the principal's own directory URI. The recursion ends once a URI
					// has a non-"meta" segment 3 or fewer than four segments.
					dn = getDN(directoryURI);
				} else
				{
					String principalClass = (principal == null) ? "" : principal.getClass().toString();
					throw new PortalException(Service.class, "POP.004.0129", new Object[] { directoryURI, principalClass });
				}
			}
			else
			{
				// Any other tail is a URL-encoded DN, as written by
				// constructDirectoryURI(IThingID, String, int).
				dn = URLEncoder.encoder().decode(encodedUri);
			}
		}
		
		return dn;
	}

	public static IURI constructDirectoryURI(IThingID dirServiceID, IThingID objectID, int type) throws PortalException
	{
		// Builds "/directory/<service name>/<type>" followed by the object ID's text with a
		// leading "/" ensured; a null objectID ends the path at the type name.
		IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
		StringBuffer sb = new StringBuffer(60);
		sb.append('/');
		sb.append("directory");
		sb.append('/');
		// The service name is taken in the portal system locale's language and lowercased, so one
		// service always maps to one path segment whatever the case of its stored name.
		sb.append(dirServiceID.getThing().getName(gp.getPortalSystemLocale().getLanguage()).toLowerCase());
		sb.append('/');

		switch (type)
		{
			case USER_TYPE:
				sb.append("user");
				break;
			case GROUP_TYPE:
				sb.append("group");
				break;
			case ROLE_TYPE:
				sb.append("role");
				break;
			default:
				// Only the user, group and role codes are accepted; any other code, including the
				// 0 from getTypeID, throws POP.004.0077.
				throw new PortalException(Service.class, "POP.004.0077", new String[] { String.valueOf(type) });
		}

		if (objectID != null) {
			sb.append(StringTools.ensureLeading(objectID.toString(), "/"));
		}

		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);

		// The finished path string is turned into an IURI by the directory system, not by this
		// class.
		return dirSystem.acquireURI(sb.toString());
	}

	public static IURI constructDirectoryURI(IThingID dirServiceID, String dn, int type) throws PortalException
	{
		IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
		// The DN variant: user and group DNs are normalized before encoding, so DNs that differ
		// only in spacing or case produce one URI. Role DNs are kept exactly as given. The
		// capacity of dn.length() + 10 is only a starting size for the buffer.
		StringBuffer sb = new StringBuffer(dn.length() + 10);
		sb.append('/');
		sb.append("directory");
		sb.append('/');

		sb.append(dirServiceID.getThing().getName(gp.getPortalSystemLocale().getLanguage()).toLowerCase());
		sb.append('/');

		boolean shouldNormalize = true;

		switch (type)
		{
			case USER_TYPE:
				sb.append("user");
				break;
			case GROUP_TYPE:
				sb.append("group");
				break;
			case ROLE_TYPE:
				sb.append("role");
				// Roles skip normalizeDN, so their DN keeps its original case and spacing in the
				// URI.
				shouldNormalize = false;
				break;
			default:
				throw new PortalException(Service.class, "POP.004.0077", new String[] { String.valueOf(type) });
		}

		if (shouldNormalize)
		{
			dn = normalizeDN(dn);
		}

		// The DN is URL-encoded and appended as one tail after the type; getDN decodes the same
		// tail.
		dn = URLEncoder.encoder().encode(dn);
		sb.append('/');
		sb.append(dn);

		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);

		return dirSystem.acquireURI(sb.toString());
	}

	public static String getDisplayURI(IURI directoryURI, int type)
	{
		String displayURI = null;

		try
		{

			// Builds the render URL of the edit page for a principal. Any exception, such as a
			// missing role or mechanics, is swallowed and leaves displayURI null.
			IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
			IContext context = cp.acquireContext(true);

			// check if user already in Fabric
			boolean isInFabric = false;

			IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
			IRoleSystem roleSystem = dirSystem.getRoleSystem();

			// Membership of the current user in this fixed role ID chooses between the two alias
			// sets below. If the role or its provider is missing, the non-role aliases are used.
			IDirRole dirRole = roleSystem.lookupRoleByID("My webMethods Users");

			if (dirRole != null)
			{
				IRoleProvider provider = roleSystem.getRoleProviderFromThing(dirRole.getRoleProviderID());

				if (provider != null)
				{
					isInFabric = provider.isMemberOfRole(context.getUserDirectoryURI(), dirRole);
				}
			}

			// determine the alias for the appropriate page
			String editPageAlias = null;
			String editPortletAlias = null;

			// These literals equal the EDIT_ and FABRIC_EDIT_ constants at the end of the class,
			// so a change to one set must be mirrored in the other. For a type that is not user,
			// group or role, both aliases stay null.
			if (type == USER_TYPE)
			{
				if (isInFabric)
				{
					editPageAlias = "webm.apps.user.administration.edit.user";
					editPortletAlias = "webm.apps.user.administration.edit.user.core";
				}
				else
				{
					editPageAlias = "portal.directory.edit.user";
					editPortletAlias = "portal.directory.edit.user.core";
				}
			}
			else if (type == GROUP_TYPE)
			{
				if (isInFabric)
				{
					editPageAlias = "webm.apps.user.administration.edit.group";
					editPortletAlias = "webm.apps.user.administration.edit.group.core";
				}
				else
				{
					editPageAlias = "portal.directory.edit.group";
					editPortletAlias = "portal.directory.edit.group.core";
				}
			}
			else if (type == ROLE_TYPE)
			{
				if (isInFabric)
				{
					editPageAlias = "webm.apps.user.administration.edit.role";
					editPortletAlias = "webm.apps.user.administration.edit.role.core";
				}
				else
				{
					editPageAlias = "portal.directory.edit.role";
					editPortletAlias = "portal.directory.edit.role.core";
				}
			}

			IThingID targetPageID = (IThingID) PortalSystem.getPortalSystem().acquireURI(editPageAlias);
			IThingID targetPortletID = (IThingID) PortalSystem.getPortalSystem().acquireURI(editPortletAlias);

			// Both the page and the portlet alias must resolve to thing IDs; otherwise displayURI
			// stays null.
			if (targetPageID != null && targetPortletID != null)
			{
				IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
				IPortletMechanics portletMech = (IPortletMechanics) mm.getMechanics(targetPortletID);
				IPortletBean portletBean = portletMech.getPortletBean(targetPortletID, context.getUserID());

				IPortletURL targetPageUrl = portletBean.createRenderUrl();
				// Clearing state, parameters, layout and method leaves a URL that carries only the
				// target page as base and the principalURI parameter.
				targetPageUrl.clearState();
				targetPageUrl.clearParameters();
				targetPageUrl.setPortletLayout(null);
				targetPageUrl.setPortletMethod(null);
				targetPageUrl.setBaseURL(targetPageID.toString());
				targetPageUrl.setParameter("principalURI", directoryURI.toString());
				displayURI = targetPageUrl.toString();
			}

		}
		catch (Exception e)
		{
		}

		// Runs on the null result too, both when the aliases did not resolve and after a swallowed
		// exception.
		displayURI = PortalSystem.fixClientSideURI(displayURI);
		return displayURI;
	}

	public static String normalizeDN(String dn) throws PortalException
	{
		// Null and strings starting with "/" are returned unchanged. Any other string is
		// normalized by LDAPDN and then lowercased, so normalized DNs compare equal with equals().
		if ((null == dn) || (dn.startsWith("/")))
		{
			return dn;
		}
		
		dn = LDAPDN.normalize(dn);
		dn = dn.toLowerCase();

		return dn;
	}

	public static IDirSystemBizPolicy getDirSystemBizPolicy() throws PortalException
	{
		IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);

		// Fetches the policy registered as "directorysystem"; the cast fails if that policy is not
		// an IDirSystemBizPolicy.
		return (IDirSystemBizPolicy) bpm.getBizPolicy("directorysystem");
	}

	public static IMechanicsManager getMechanicsManager()
	{
		return PortalSystem.getComponentProvider(IMechanicsManager.class);
	}

	public static String getDisplayName(IURI principalURI) throws PortalException
	{
		String displayName = null;

		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
		IContext context = cp.acquireContext(true);

		// The principal is looked up through the business policy with the current user's context.
		// The display name then depends on its type: users go through the viewable mechanics'
		// "name" list property, groups through the "groupName" property, and roles through the
		// localized thing name. Any other type returns null.
		IDirPrincipal dirPrincipal = getDirSystemBizPolicy().lookupPrincipalByURI(context, principalURI);

		int principalType = dirPrincipal.getType();

		if (principalType == USER_TYPE)
		{
			IViewableMechanics mechanics = (IViewableMechanics) getMechanicsManager().getMechanics(dirPrincipal.getDirectoryURI());

			displayName = mechanics.getListProperty(dirPrincipal, "name");
		}
		else if (principalType == GROUP_TYPE)
		{
			displayName = (String) dirPrincipal.getProperty("groupName");
		}
		else if (principalType == ROLE_TYPE)
		{
			IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
			// Role names use the context locale's language with country, while URIs are built with
			// the portal system language.
			return dirPrincipal.getDirectoryPrincipalID().getThing().getName(gp.getLocaleLanguageWithCountry(context.getLocale()));
		}

		return displayName;
	}

	public static IURI getPrincipalDirectoryURI(IURI principalURI) throws PortalException
	{
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);

		// Returns null when the directory system lookup finds nothing for principalURI.
		IDirPrincipal dirPrincipal = (IDirPrincipal) dirSystem.lookup(principalURI);

		if (dirPrincipal != null)
		{
			return dirPrincipal.getDirectoryURI();
		}

		return null;
	}

	/**
	 * Fetches the user DN from meta DB using userUUID value
	 * @param uuid
	 * @param us
	 * @return
	 * @throws PortalException
	 */
	public static String getUserDNFromUserUUID(String uuid, IUserService us) throws PortalException {	
		// A null details map means no user has this UUID; otherwise the "DN" entry's string form
		// is returned.
		Map <String, Object> map= us.getUserDetailsByUUID(uuid);
		if (map == null) {
			return null;
		} else {
			return map.get("DN").toString();
		}
	}
	
	public static List<String> updatePrincipalUUID() throws PortalException {
		
		IUserService us = getUserService();
		// Stored UUIDs are invalidated before any updateUUID call in the loop below.
		us.invalidateUserUUID();
		// Iterate through all directories
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		Iterator <?> it = dirSystem.getDirectoryServices().getList().iterator();
		
		while(it.hasNext()) {
			IThingID dirServiceID = (IThingID) it.next();
			IDirService dirService = dirSystem.getDirectoryServiceFromThingID(dirServiceID);
			
			// if not LDAP, don't enable resolution
			if(!dirService.isLdapDirectory()) continue; 
			// The full principal list is fetched before the userUUID attribute name is read. A
			// directory with no UUID attribute is therefore still listed, and then skipped.
			logger.trace("Starting UUID updation for Directory Name : " + dirService.getDirConfig().getDirectoryName());
			
			//Get all the principals
			IDirPrincipalList principalList = dirService.getDirQueryProvider().listPrincipals(0,0,Integer.MAX_VALUE);
			String uuidAttr = dirService.getDirConfig().getPropertyAsString("userUUID", null);
			
			if(StringTools.isEmpty(uuidAttr))
				continue;
			
			Iterator<IDirPrincipal> itr= principalList.iterator();
			while(itr.hasNext()) {
				IDirPrincipal dirPrincipal = itr.next();
				IURI  userDN = dirPrincipal.getDirectoryURI();
				Object val = dirService.getAttribute(userDN, uuidAttr);
				String uuidAttrValue = (val == null)? null :val.toString();
				// Only principals with a non-empty attribute value are written; the rest show up
				// in the list returned from getEmptyUUIDUsers.
				if (!StringTools.isEmpty(uuidAttrValue)) {
					us.updateUUID(uuidAttrValue,userDN.toString(), 0);
					logger.info("Updated UUID attribute for user - " + userDN.toString());	
				}	
			}
			// The directory's cache is cleared once all of its principals have been processed.
			dirService.getDirCache().clearCache();
		}
		// Returns the users left without a UUID after every directory has been processed and logs
		// each one at debug level.
		List<String> emptyUUIDUserList = getEmptyUUIDUsers();
		// User with empty UUID value.
	    Iterator<String> it1 = emptyUUIDUserList.iterator();
	    logger.debug("Empty UUID value in the following Users");
	    while(it1.hasNext()) {
	    	logger.debug(it1.next()); 
	    }
	    return emptyUUIDUserList;
	}
		
	/* Returns the users that have no UUID value */
	public static List<String> getEmptyUUIDUsers() throws PortalException{
		try {
			// A MetaException from the user service is rethrown wrapped in a PortalException.
			IUserService us = getUserService();
			return us.getEmptyUUIDUsers();
	   }
	   catch (MetaException m){
			throw new PortalException(m);
	   }
	}
	/*
	 * This function resolves DN by UUID value
	 */
	public static IThingID resolveUserByUUID(IInitializableUser initializableUser) throws PortalException {
		// Returns null unless resolution is on, the directory is LDAP, the user has a UUID and the
		// DN stored for that UUID exists and differs from the user's current directory URI.
		// Example: stored "uid=a,ou=old" and current "uid=a,ou=new" trigger an update, while equal
		// strings return null. getDirectoryService runs outside the try, so its errors are not
		// wrapped.
		IThingID userThingID = null;
		IUserService userService = getUserService();
		String uuid = initializableUser.getUUID();
		IDirService dirService = getDirectoryService(initializableUser.getDirectoryURI());
		
		logger.trace("Resolve user by UUID with uri - " + initializableUser.getDirectoryURI());
		
		try {
				/* if UUID resolution is not enabled - default is false
				 * if directory is not an ldap directory (AD, Tivoli, SunOne)
				 * if uuid attribute (used for resolution) is null
				 */
			if (!getUUIDResolution() || !dirService.isLdapDirectory() || uuid == null)
				return userThingID;
			
			logger.trace("UUID User Resolution is enabled");
			logger.trace("Resolving user with uuid - " + uuid);
			String oldDNstr = getUserDNFromUserUUID(uuid,userService);
			String newDNstr = initializableUser.getDirectoryURI().toString();
			if (StringTools.isEmpty(oldDNstr) || oldDNstr.equals(newDNstr))
				return null; //Return null when nothing to update.
			else {
				// The stored DN is rewritten before the thing ID is looked up by the new URI. The
				// caches and listeners are only told after that update.
				userService.updateDistinguishedName(oldDNstr, newDNstr,0);
				logger.trace("Updating DN - " + oldDNstr + " with newDN - " + newDNstr);
			}
			userThingID = userService.getUserIDByURI(initializableUser.getDirectoryURI());
			//Flush the groupCache and roleCache for the old distinguishedName.
			logger.debug("Flush roleCache and groupCache for principal - " + oldDNstr);
			invalidateGroupRoleCache(userThingID);
			logger.trace("Raising DirPrincipalDNUpdationEvent from DirectoryTools");
			logger.debug("DirPrincipalDNUpdationEvent raised with OldDn as " + oldDNstr + " and newDN " + newDNstr);
			IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
			IPrincipalMechanics mech = (IPrincipalMechanics)mm.getMechanics(initializableUser.getDirectoryURI());
			mech.fireDNUpdationEventEvent(oldDNstr, newDNstr,true);
		}
		catch (Exception e) {
			logger.trace("LDAP User resolution by uuid failed",e);
			// Any failure in the steps above is logged at trace level and rethrown wrapped in a
			// PortalException.
			throw new PortalException(e);
		}
		return userThingID;
	}
	
	public static IDirService getDirectoryService(IURI principalURI) throws PortalException {
		String principalURIStr = principalURI.toString();
		IDirSystem dirSystem = PortalSystem.getComponentProvider(IDirSystem.class);
		// The service name is item 1 of the list that StringTools.getDelimitedList returns for the
		// URI text with "//" as the delimiter.
		ArrayList<?> dsName = StringTools.getDelimitedList(principalURIStr, "//", false);
		IThingID ldapServiceId = dirSystem.getDirectoryServiceFromName((String)dsName.get(1));
		return dirSystem.getDirectoryServiceFromThingID(ldapServiceId);
	}
	
	public static void invalidateGroupRoleCache(IThingID thingID) {
		// A null ID is ignored. Each of "GroupCache" and "RoleCache" is handled on its own: a
		// missing cache only logs a warning, and a null key skips that flush.
		if ( thingID ==  null)
			return;
		ICacheManager cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
		ITimedCache roleCache = (ITimedCache)cacheManager.getCache("RoleCache");
		ITimedCache groupcache = (ITimedCache)cacheManager.getCache("GroupCache");
		
		if (null == groupcache){
			logger.warn("GroupCache is null.");
		} else{
			ICacheKey cacheKey = groupcache.createKey(thingID);
			if (cacheKey != null){
				if (logger.isDebugEnabled())
					logger.debug("Flushed groupCache for principal - " + thingID.toString());				
				groupcache.flush(cacheKey);				
			}			
		}
		
		if (null == roleCache){
			logger.warn("RoleCache is null.");
		} else{
			ICacheKey cacheKey = roleCache.createKey(thingID);
			if(cacheKey != null){
				roleCache.flush(cacheKey);
				if (logger.isDebugEnabled())
					logger.debug("Flushed roleCache  for principal - " + thingID.toString());
			}			
		}

	}
	
	private static IUserService getUserService() {
		// Uses the user service of the default meta context.
		IMetaManager metaManager = PortalSystem.getComponentProvider(IMetaManager.class);
		IMetaContext context = metaManager.getDefaultContext();
	    return context.getUserService();  	
	}
	
	public static Boolean getUUIDResolution(){
	    // Read on every call. Only "true", in any case, enables resolution; a missing property
	    // defaults to "false".
	    return Boolean.parseBoolean(PortalSystem.getSystemProperty(UUID_CONFIG, "false"));
	}
	
	/**
	 * Static initializers run in text order, and s_typeMap's later declaration has no initializer,
	 * so these entries survive. Adding an initializer to that declaration would replace the map
	 * after this block and empty it.
	 */
	static
	{
		s_typeMap = new HashMap<String, Integer>();

		DirectoryTools.s_typeMap.put("user", Integer.valueOf(USER_TYPE));
		DirectoryTools.s_typeMap.put("group", Integer.valueOf(GROUP_TYPE));
		DirectoryTools.s_typeMap.put("role", Integer.valueOf(ROLE_TYPE));
	}

	/**
	 * Same aliases as the literals in getDisplayURI.
	 */
	protected static final String EDIT_USER_PAGE = "portal.directory.edit.user";
	protected static final String EDIT_USER_PAGE_PORTLET = "portal.directory.edit.user.core";

	protected static final String EDIT_GROUP_PAGE = "portal.directory.edit.group";
	protected static final String EDIT_GROUP_PAGE_PORTLET = "portal.directory.edit.group.core";

	protected static final String EDIT_ROLE_PAGE = "portal.directory.edit.role";
	protected static final String EDIT_ROLE_PAGE_PORTLET = "portal.directory.edit.role.core";

	protected static final String FABRIC_EDIT_USER_PAGE = "webm.apps.user.administration.edit.user";
	protected static final String FABRIC_EDIT_USER_PAGE_PORTLET = "webm.apps.user.administration.edit.user.core";

	protected static final String FABRIC_EDIT_GROUP_PAGE = "webm.apps.user.administration.edit.group";
	protected static final String FABRIC_EDIT_GROUP_PAGE_PORTLET = "webm.apps.user.administration.edit.group.core";

	protected static final String FABRIC_EDIT_ROLE_PAGE = "webm.apps.user.administration.edit.role";
	protected static final String FABRIC_EDIT_ROLE_PAGE_PORTLET = "webm.apps.user.administration.edit.role.core";

	// assigned in the static block above
	protected static Map<String, Integer> s_typeMap;
	protected static final String UUID_CONFIG = "UUIDUserResolution";
	
	/**
	 * Evaluated once when the class is initialized, so later changes to the system property are
	 * not reflected here.
	 */
	public static final Boolean UUIDUserResolution = getUUIDResolution();
	
}
