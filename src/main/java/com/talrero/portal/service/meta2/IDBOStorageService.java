package com.talrero.portal.service.meta2;

import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.info.IPortletInfo;

public interface IDBOStorageService
{
    /**
     * names selects which extended fields are saved or loaded; the boolean result reports whether
     * any work was done.
     */
    boolean saveExtendedInfo(IThing thing, String[] names)
                    throws MetaException;

    boolean loadExtendedInfo(IThing thing, String[] names)
                    throws MetaException;
    
	/**
	 * 
	 * @param thingID - The ThingID identifying the created table
	 */
    public default void createTables(IThingID thingID, boolean upgrade) throws MetaException {
    	// Default variant with no owning portlet; implementations receive a null portlet here and
    	// must accept it.
    	createTables(null, thingID, upgrade);
    }
    
	/**
	 * 
	 * @param portlet - The portlet containing the new table
	 * @param thingID - The ThingID identifying the created table
	 */
    void createTables(IPortletInfo portlet, IThingID thingID, boolean upgrade) throws MetaException;

	/**
	 * 
	 * @param thingID - The ThingID identifying the dropped table
	 */
    void dropTables(IThingID thingID) throws MetaException;

    /**
     * Generate a delete SQL query for removing all the rows for a DBO.
     * 
     * @param thingID - The ThingID identifying the DBO.
     * @return the SQL string for deleting all the rows of the DBO.
     * @throws MetaException
     */
    String getDeleteSql(IThingID thingID) throws MetaException;

    /**
     * Generate SQL and execute it for removing all the rows for a DBO.
     * 
     * @param thingID - The ThingID identifying the DBO.
     * @throws MetaException
     */
    void deleteAllRecords(IThingID thingID) throws MetaException;
}
