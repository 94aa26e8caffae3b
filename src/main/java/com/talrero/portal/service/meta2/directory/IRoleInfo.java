package com.talrero.portal.service.meta2.directory;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.system.IURI;

/*********************************************************************
* Represents the directory information of a portal user role.
* @exclude
 *********************************************************************/
public interface IRoleInfo {

	/*********************************************************************
	 * Returns the URI which refers to this group's directory.
	 * @return The directory URI
	 * @exception MetaException General exception
	 *********************************************************************/
	IURI getDirectoryURI() throws MetaException;

	/**
	 * Rights value held in this role's directory information; its bit layout is set by the
	 * implementing class.
	 */
	int getRights() throws MetaException;

	/**
	 * The put variant takes no MetaException, while setRoleInfo may throw one; the two differ in
	 * whether failure is possible.
	 */
	void putRoleInfo(String arg, int rights);
	void setRoleInfo(int rights) throws MetaException;

}
