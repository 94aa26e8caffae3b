/*
 * Builds thing IDs from a string, from an int database ID and type ID, or from a string database
 * ID and type ID. It also builds empty ID lists, optionally presized by capacity.
 */
package com.talrero.portal.service.meta2;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

public interface IThingIDService extends IMetaComponent
{
    IThingID createThingID(String idStr);

    IThingID createThingID(int dbID, int typeID);

    IThingID createThingID(String dbIdString, int dbTypeID);

    IThingID invalidID();

    IThingID convertToCurrentFormat(int dbID);
    
    IThingIDList createThingIDList(int capacity);
    
    IThingIDList createThingIDList();
    
    int getState(boolean withDeleted, boolean withInvalid);   
}
