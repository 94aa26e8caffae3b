/*
 * Extends the principal and user-information contracts with per-user queries: ID lists ordered by
 * an integer sort key and direction, a folder lookup by folder-type code, and an untyped data slot
 * keyed by a portlet's thing ID.
 */
package com.talrero.portal.service.meta2.directory;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

/*********************************************************************
* Represents a portal user.
 *********************************************************************/
public interface IUser extends IPrincipal, IUserInfo {
	IThingIDList getGroups(int sortBy, int sortDir) throws MetaException;
	IThingIDList listRoles(int sortBy, int sortDir) throws MetaException;
	IThingIDList getOwnedItemsIDs(int sortBy, int sortDir, int xtypeFilter) throws MetaException;
	IThingID getOwnedFolderID(int folderType) throws MetaException;
	/**
	 * getPortletData and setPortletData are keyed by the same IThingID, and the value is a plain
	 * Object, so callers must cast what they read back.
	 */
	Object getPortletData(IThingID forPortlet) throws MetaException;
	void setPortletData(IThingID forPortlet, Object data) throws MetaException;
}
