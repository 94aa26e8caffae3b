/*
 * Maps directory users, groups and roles to thing IDs: it initialises them from directory objects,
 * looks them up by URI, lists users and groups a page at a time, and updates directory names,
 * distinguished names and UUIDs. It also exposes the admin user and everyone group both as IDs and
 * as objects, with their URIs settable.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.service.dir.init.IInitializableGroup;
import com.talrero.portal.service.dir.init.IInitializableRole;
import com.talrero.portal.service.dir.init.IInitializableUser;
import com.talrero.portal.service.meta2.directory.IGroup;
import com.talrero.portal.service.meta2.directory.IUser;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;

import java.util.List;
import java.util.Map;

public interface IUserService extends IMetaComponent {
	/**
	 * These database IDs don't overlap IThingService's root folder 2 and root topic 3.
	 */
	public static final int EVERYONE_DBID = 4;
	public static final int ADMIN_DBID = 1;

	IThingID getAdminUserID();

	IUser getAdminUser();

	IThingID getEveryoneGroupID();

	IGroup getEveryoneGroup();

	IThingID initializeUser(IInitializableUser user) throws MetaException;

	IThingID initializeGroup(IInitializableGroup group) throws MetaException;

	IThingID initializeRole(IInitializableRole role) throws MetaException;

	/**
	 * startIndex and limitNum page the result; for example, 0 and 50 give the first fifty users.
	 * The next overload names the directory by thing ID instead of by name.
	 */
	IThingIDList getUsers( String directoryName, int startIndex, int limitNum)
			throws MetaException;

	IThingIDList getUsers( IThingID directoryID, int startIndex, int limitNum)
			throws MetaException;
	
	/**
	 * Both count defaults return 0, so an implementation that doesn't override them can't be told
	 * apart from an empty directory.
	 */
	default int getUsersCount( IThingID directoryID) throws MetaException {
		return 0;
	}
	
	default int getUsersCount(boolean includeInvalid) throws MetaException {
		return 0;
	}

	IThingIDList getGroups(String directoryName, int startIndex, int limitNum)
			throws MetaException;

	IThingID getUserIDByURI(IURI uri) throws MetaException;

	IThingID getGroupIDByURI(IURI uri)
			throws MetaException;

	IThingID getRoleIDByURI(IURI uri) throws MetaException;

	IThingID checkUser(IThingID userID) throws MetaException;

	void setAdminUserURI(IURI uri) throws MetaException;

	void setEveryoneGroupURI(IURI uri) throws MetaException;

	void updateDirectoryName(String oldName, String newName)
			throws MetaException;
	
	void updateDistinguishedName(String directoryName, String distinguishedName, int id)
			throws MetaException;
	
	void updateUUID(String distinguishedName, String uuid, int id)
			throws MetaException;
	
	/**
	 * Returns user details as a string-keyed map, found by URI here or by UUID below.
	 */
	Map<String,Object> getUserDetailsByURI(IURI uri) throws MetaException;
	
	Map<String,Object> getUserDetailsByUUID(String uuid) throws MetaException;
	
	void invalidateUserUUID() throws MetaException;
	
	List<String> getEmptyUUIDUsers() throws MetaException;
}
