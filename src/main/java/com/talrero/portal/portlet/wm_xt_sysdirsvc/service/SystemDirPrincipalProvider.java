/*
 * Handles the system directory's principals: it checks passwords by comparing hashes, creates and
 * deletes user and group things, and edits group membership, which is stored as container links
 * between those things. Methods that take a URI first resolve it through lookupSysPrincipal, which
 * turns principals from other directories into null. Membership reads list the container IDs of
 * one group, while reverse lookups scan every group in group storage. Writes then drop the
 * affected cache entries, so later directory lookups see the change.
 */
package com.talrero.portal.portlet.wm_xt_sysdirsvc.service;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_xt_sysdirsvc.view.SysDirPrincipalView;
import com.talrero.portal.portlet.wm_xt_sysdiruser.SysdiruserThing;
import com.talrero.portal.service.dir.AuthenticationException;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.service.dir.impl.DirPrincipalListView;
import com.talrero.portal.service.dir.impl.DirPrincipalProvider;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Principal provider of the system directory. Users and groups are wm_xt_sysdiruser and
 * wm_xt_sysdirgroup things in the user and group storage folders. A principal is a member of a
 * group when its thing is held in the group thing as a container entry. Passwords are stored as
 * the hash of salt, user name and password, as written by SysdiruserMechanics.
 */
public class SystemDirPrincipalProvider extends DirPrincipalProvider
{
	private Logger logger = LoggingUtils.getLogger(this.getClass(), new String[] { "directory", "sysdirsvc" });

	protected SystemDirectoryService m_systemDirectoryService;

	public SystemDirPrincipalProvider(SystemDirectoryService dirService)
	{
		super(dirService);
		m_systemDirectoryService = dirService;
	}

	/**
	 * True when the hash of the user's salt, the given user name and the password equals the
	 * stored password hash. Users of other directories, users without a stored password and a
	 * null password never match.
	 */
	public static boolean matchHash(IDirUser user, String userName, String password) throws PortalException
	{
		// The view type is checked before the cast, so a principal from another directory is
		// rejected rather than causing a ClassCastException.
		if (!(user instanceof SysDirPrincipalView) || password == null)
		{
			return false;
		}
		IThing thing = ((SysDirPrincipalView) user).getInternalSysThingID().getThing();
		if (!(thing instanceof SysdiruserThing))
		{
			return false;
		}
		SysdiruserThing userThing = (SysdiruserThing) thing;
		String storedHash = userThing.getPassword();
		// A null or empty stored hash returns false, so a user created without a password cannot
		// log in with any password, not even an empty one.
		if (StringTools.isEmpty(storedHash))
		{
			return false;
		}
		try
		{
			// Salt, name and password are joined with no separator. For example, salt "s", name
			// "ann" and password "pw" hash the string "sannpw". The name comes from the caller's
			// argument, not from the thing.
			return CipherUtil.hashEquals(storedHash, userThing.getSalt() + userName + password);
		}
		catch (UnsupportedEncodingException e)
		{
			// An encoding failure is raised as an error instead of being reported as a mismatch.
			throw new PortalException(e);
		}
	}

	/**
	 * Disabled users and wrong passwords are rejected with an AuthenticationException.
	 */
	protected void authenticateImpl(IDirUser user, Object credentials) throws PortalException, AuthenticationException
	{
		// The disabled check comes first, so a disabled user fails even with the correct password.
		if (user.isDisabled())
		{
			throw new AuthenticationException(user.getName());
		}
		// Credentials are compared through toString(), and null credentials fail before any
		// hashing.
		if (credentials == null || !matchHash(user, user.getName(), credentials.toString()))
		{
			throw new AuthenticationException(user.getName());
		}
	}

	/**
	 * Creates the user (type 0) or group thing named uid in its storage folder. A missing DN is set
	 * to "uid=" plus the uid, so the principal can be found by DN.
	 */
	public IDirPrincipal createPrincipal(int type, String uid, Map properties) throws PortalException
	{
		// The caller's map is copied so it is left unchanged. A null map leaves only name and dn.
		Map<String, Object> props = new HashMap<String, Object>();
		if (properties != null)
		{
			props.putAll(properties);
		}
		// This overwrites any "name" entry the caller passed, so the thing name always equals uid.
		props.put("name", uid);
		if (StringTools.isEmpty((String) props.get("dn")))
		{
			props.put("dn", "uid=" + uid);
		}

		IThingID storageID = m_systemDirectoryService.getStorageIDForType(type);
		// The child is created as the admin user in the storage folder chosen by type, with the
		// xtype for that type and the system locale.
		IThingID thingID = m_systemDirectoryService.getContainerMechanics(storageID).createChild(storageID,
				getAdminUserID(), m_systemDirectoryService.getXTypeID(type), props,
				m_systemDirectoryService.getSystemLocale());
		// Clearing the query cache lets cached directory queries include the new principal.
		m_systemDirectoryService.getDirCache().clearQueryCache();

		return m_systemDirectoryService.wrap(type, thingID);
	}

	public void deletePrincipal(IURI principalURI) throws PortalException
	{
		SysDirPrincipalView principal = lookupSysPrincipal(principalURI);
		// An unknown principal, or one from another directory, makes deletion a silent no-op.
		if (principal == null)
		{
			return;
		}
		IThingID thingID = principal.getInternalSysThingID();
		m_systemDirectoryService.getDirCache().invalidatePrincipal(principal);
		m_systemDirectoryService.getBasicMechanics(thingID).delete(thingID);
	}

	public void addPrincipalToGroup(IURI principalURI, IURI groupURI) throws PortalException
	{
		SysDirPrincipalView principal = lookupSysPrincipal(principalURI);
		SysDirPrincipalView group = lookupSysPrincipal(groupURI);
		// Adding fails with an error if either end is missing or the target is not a group.
		if (principal == null || group == null || group.getType() != IDirConstants.GROUP_TYPE)
		{
			throw new PortalException("Cannot add " + principalURI + " to group " + groupURI);
		}
		IThingID groupID = group.getInternalSysThingID();
		// Checking membership first means a repeated add creates no duplicate container entry, but
		// the caches are still invalidated.
		if (!listMemberIDs(groupID).contains(principal.getInternalSysThingID()))
		{
			principal.getInternalSysThingID().getThing().addToContainer(groupID);
		}
		invalidateGroupCaches(principal);
	}

	public void removePrincipalFromGroup(IURI principalURI, IURI groupURI) throws PortalException
	{
		SysDirPrincipalView principal = lookupSysPrincipal(principalURI);
		SysDirPrincipalView group = lookupSysPrincipal(groupURI);
		// Removal is lenient: missing ends return silently, and the group's type is not checked.
		if (principal == null || group == null)
		{
			return;
		}
		IThingID groupID = group.getInternalSysThingID();
		if (listMemberIDs(groupID).contains(principal.getInternalSysThingID()))
		{
			principal.getInternalSysThingID().getThing().removeFromContainer(groupID);
		}
		invalidateGroupCaches(principal);
	}

	/**
	 * The users and groups held in the group; other principals have no members.
	 */
	public IDirPrincipalList getMembers(IURI principalURI) throws PortalException
	{
		SysDirPrincipalView group = lookupSysPrincipal(principalURI);
		if (group == null || group.getType() != IDirConstants.GROUP_TYPE)
		{
			// A non-group or unresolved URI gives an empty list instead of an error.
			return new DirPrincipalListView();
		}
		return wrapMembers(listMemberIDs(group.getInternalSysThingID()));
	}

	/**
	 * The groups that directly hold the principal.
	 */
	protected IDirPrincipalList queryGroupMembership(IDirPrincipal principal) throws PortalException
	{
		IDirPrincipalList result = new DirPrincipalListView();
		if (!(principal instanceof SysDirPrincipalView))
		{
			return result;
		}
		IThingID memberID = ((SysDirPrincipalView) principal).getInternalSysThingID();
		IThingID groupStorageID = m_systemDirectoryService.getGroupStorageID();
		// Every thing in group storage is listed, and each group's members are scanned, so the
		// cost grows with the number of groups times their members.
		IThingIDList groupIDs = groupStorageID.getMetaContext().getQueryService().getContainerQuery()
				.listIDs(groupStorageID, 0, -1);
		for (IThingID groupID : listOf(groupIDs))
		{
			// A group is never reported as a member of itself, even if it lists its own ID.
			if (!groupID.equals(memberID) && listMemberIDs(groupID).contains(memberID))
			{
				result.add(m_systemDirectoryService.wrap(IDirConstants.GROUP_TYPE, groupID));
			}
		}
		return result;
	}

	private IDirPrincipalList wrapMembers(List<IThingID> memberIDs) throws PortalException
	{
		IDirPrincipalList result = new DirPrincipalListView();
		for (IThingID memberID : memberIDs)
		{
			// Members whose thing no longer exists, or whose state is not 1, are left out of the
			// result.
			if (memberID.getThing() != null && memberID.getThing().getState() == 1)
			{
				result.add(m_systemDirectoryService.wrap(m_systemDirectoryService.getType(memberID), memberID));
			}
		}
		return result;
	}

	private List<IThingID> listMemberIDs(IThingID groupID) throws PortalException
	{
		return listOf(groupID.getMetaContext().getQueryService().getContainerQuery().listIDs(groupID, 0, -1));
	}

	private static List<IThingID> listOf(IThingIDList thingIDList)
	{
		// A null list object and a null inner list both become an empty ArrayList, so callers can
		// loop without null checks.
		List<IThingID> list = (thingIDList == null) ? null : thingIDList.getList();
		return (list == null) ? new java.util.ArrayList<IThingID>() : list;
	}

	private SysDirPrincipalView lookupSysPrincipal(IURI principalURI) throws PortalException
	{
		IDirPrincipal principal = m_systemDirectoryService.getDirQueryProvider().lookup(principalURI);
		// A null lookup result passes through as null without logging. Only a principal from
		// another directory is warned about.
		if (principal != null && !(principal instanceof SysDirPrincipalView))
		{
			logger.warn("Not a system directory principal: " + principalURI);
			return null;
		}
		return (SysDirPrincipalView) principal;
	}

	private void invalidateGroupCaches(SysDirPrincipalView principal) throws PortalException
	{
		// The principal's group-cache entry is flushed only when the cache exists and the
		// principal is initialized. The query cache is cleared in every case.
		if (getGroupCache() != null && principal.isInitialized())
		{
			getGroupCache().flush(getGroupCache().createKey(principal.getDirectoryPrincipalID()));
		}
		m_systemDirectoryService.getDirCache().clearQueryCache();
	}

	private IThingID getAdminUserID()
	{
		// The admin user is taken from the directory service thing's meta context. createPrincipal
		// creates new principals as this user.
		return m_systemDirectoryService.getDirectoryServiceThing().getThingID().getMetaContext().getUserService().getAdminUserID();
	}
}
