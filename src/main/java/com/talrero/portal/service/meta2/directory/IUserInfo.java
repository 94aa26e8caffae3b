package com.talrero.portal.service.meta2.directory;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;

/*********************************************************************
* Represents the directory information of a portal user.
 *********************************************************************/
public interface IUserInfo {

	/*********************************************************************
	 * Returns the ID of the user's home service (e.g. SearchService).
	 * @return The Service thing ID
	 * @exception MetaException General exception
	 *********************************************************************/
	IThingID getServiceID() throws MetaException;

	/*********************************************************************
	 * Returns the ID of the user's starting page (e.g. RootPage) to go to
	 * upon initial login.
	 * @return The page thing ID
	 * @exception MetaException General exception
	 *********************************************************************/
	IThingID getStartPageID() throws MetaException;

	/*********************************************************************
	 * Returns the canonical guid of the user.
	 * @return The guid
	 * @exception MetaException General exception
	 *********************************************************************/
	String getUUID() throws MetaException;

	/*********************************************************************
	 * Returns the preferred number of items per page to be displayed.
	 * @return The configured page size
	 * @exception MetaException General exception
	 *********************************************************************/
	int getPageSize() throws MetaException;

	/**
	 * Unlike setUserInfo, this also accepts a uuid and a further string and throws no
	 * MetaException.
	 */
	void putUserInfo(int pageSize, IThingID serviceID, IThingID startPageID,
			String uuid, String arg);
	/**
	 * Updates only page size, service and start page; the uuid is not part of this call.
	 */
	void setUserInfo(int pageSize, IThingID serviceID, IThingID startPageID)
			throws MetaException;
}
