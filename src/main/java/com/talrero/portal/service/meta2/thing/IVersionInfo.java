package com.talrero.portal.service.meta2.thing;

import com.talrero.portal.service.meta2.MetaException;

import java.sql.Time;

/**
 * Version, resource, update and lock data for a thing.
 */
public interface IVersionInfo
{
	/**
	 * Put the new version info into an existing thing.
	 * @param versionID The versionID.
	 * @param resourceID The resourceID.
	 * @param updateType The update type.
	 * @param updateID The update ID.
	 * @param userID The userID.
	 */
	public IThingID setVersioned(String versionID, String resourceID, int updateType, String updateID, IThingID userID) throws MetaException;
	
	/**
	 * Stores every field directly without throwing, including the service ID, which setVersioned
	 * does not take.
	 */
	public void putVersionInfo(IThingID userID, String versionID, String resourceID, int updateType, String updateID, IThingID serviceID);
	
	/**
	 * Updates the version info with a new versionID, updateType, and userID.
	 * @param versionID The versionID.
	 * @param updateType The update type.
	 * @param updateID The update ID.
	 * @param userID The userID.
	 */
	public void updateVersion(String versionID, int updateType, String updateID, IThingID userID) throws MetaException;
	
	/**
	 * Changes only the version ID.
	 */
	public void updateVersion(String versionID) throws MetaException;

	/**
	 * Returns the version ID.
	 * @return versionID The version ID.
	 */
	public String getVersionID() throws MetaException;

	/**
	 * Returns the resource ID.
	 * @return resourceID The resource ID.
	 */
	public String getResourceID() throws MetaException;

	/**
	 * Returns the update type.
	 * @return updateType The update type.
	 */
	public int getUpdateType() throws MetaException;

	/**
	 * Returns the update ID.
	 * @return updateID The update ID.
	 */
	public String getUpdateID() throws MetaException;

	/**
	 * Returns the service ID.
	 * @return serviceID The service ID.
	 */
	public IThingID getServiceID() throws MetaException;

	/**
	 * Returns the user that this Thing is locked by.
	 * @return The UID of the user locking this Thing.
	 */
  public IThingID getUserLockID() throws MetaException ;

  /**
   * The lock end time that goes with getUserLockID.
   */
  public Time getLockEndDate() throws MetaException;

  /**
   * Used to change this Thing's lock and end date for this user.
   * 
   * @param userID
   * @param lockEndDate
   * @throws MetaException
   */
  public void setUserLock(IThingID userID, Time lockEndDate) throws MetaException;
}
