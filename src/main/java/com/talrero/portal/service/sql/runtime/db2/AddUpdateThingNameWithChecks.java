/*
 * Guards the DB2 thing-name write by rejecting an item name or description longer than 255
 * characters before the inherited executeUpdate runs. An oversized value fails with a message
 * naming the column, its limit, the actual length and the value.
 */
package com.talrero.portal.service.sql.runtime.db2;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.AddUpdateThingName;

import java.sql.SQLException;

public class AddUpdateThingNameWithChecks extends AddUpdateThingName {

    public static final int TBLTHINGNAME_ITEMNAME_LENGTH_MAX_DB2 = 255;
    public static final int TBLTHINGNAME_DESCRIPTION_LENGTH_MAX_DB2 = 255;

    @Override
    public int executeUpdate(ISqlWorker worker, Object[] args) 
            throws SQLException, ServerBusyException, DeadlockException {

        String itemName = (String)args[1];
        String itemDescription = (String)args[2];
        // A null name or description counts as length 0 and always passes.
        int itemNameLength = itemName != null ? itemName.length() : 0;
        int itemDescriptionLength = itemDescription != null ? itemDescription.length() : 0;
        
        // The name is checked before the description, so when both are too long only the name is
        // reported; a 255-character name passes and a 256-character one throws.
        if ( itemNameLength > TBLTHINGNAME_ITEMNAME_LENGTH_MAX_DB2 ) {
            throw new SQLException("Value of ITEMNAME is too large for column TBLTHINGNAME.ITEMNAME! " +
                    "Max = " + TBLTHINGNAME_ITEMNAME_LENGTH_MAX_DB2 + ", " +
                    "actual = " + itemNameLength + " " +
                    "Value = " + itemName);
        } 
        if ( itemDescriptionLength > TBLTHINGNAME_DESCRIPTION_LENGTH_MAX_DB2 ) {
            throw new SQLException("Value of DESCRIPTION is too large for column TBLTHINGNAME.DESCRIPTION! " +
                    "Max = " + TBLTHINGNAME_DESCRIPTION_LENGTH_MAX_DB2 + ", " +
                    "actual = " + itemDescriptionLength + " " +
                    "Value = " + itemDescription);
        } 
        
        return super.executeUpdate(worker, args);
    }

}
