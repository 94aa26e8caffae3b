/*
 * Deletes the TBLTREE rows of one item under one relation whose tree key ends with the container's
 * padded id followed by the item's padded id.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class RemoveTree extends BaseStoredProcedure implements IStoredProcedure {

	public String getName() {
		return "spRemoveTree";
	}

	public String getPackageName() {
		return null;
	}

	public int executeUpdate( ISqlWorker sqlWorker, Object[] arrayObject )
		throws SQLException, ServerBusyException, DeadlockException {
		Integer itemID = (Integer) arrayObject[0];
		Integer containerID = (Integer) arrayObject[1];
		Integer relID = (Integer) arrayObject[2];

        String itemKeyPart = getTreeKeyPart( containerID );
        String containerKeyPart = getTreeKeyPart( itemID );
        // Example: container 7 and item 42 give the pattern %00000000070000000042, so the LIKE
        // matches any key ending in that pair, whatever precedes it.
        containerKeyPart = itemKeyPart + containerKeyPart;
        int i = sqlWorker.executeUpdate("DELETE FROM TBLTREE "
                                            + "WHERE IDTHING=? AND TREEKEY LIKE ? AND IDTHINGREL = ?",
                                    new Object[] { itemID, "%".concat(containerKeyPart), relID }, null);
        return i;
	}

    /**
     * Left-pads the id with zeros to ten characters, so 42 becomes 0000000042. An id longer than
     * ten characters makes substring throw StringIndexOutOfBoundsException.
     */
    String getTreeKeyPart( Integer id ) {
        String result = id.toString();
        return "0000000000".substring( result.length() ).concat( result );
    }
}
