/*
 * Deletes the access-control rows in TBLACL that tie one thing to one principal and returns how
 * many rows were removed.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class RemoveAce extends BaseStoredProcedure implements IStoredProcedure {

	public String getName() {
		return "spRemoveAce";
	}

	public String getPackageName() {
		return null;
	}

	public int executeUpdate( ISqlWorker sqlWorker, Object[] arrayObject ) throws SQLException, ServerBusyException, DeadlockException {
		Integer thingID = (Integer) arrayObject[0];
		Integer principalID = (Integer) arrayObject[1];
		// Both ids must match. The count is 0 when the pair has no entry and can exceed 1 if the
		// table holds duplicate rows for the pair.
		int i = sqlWorker.executeUpdate( "DELETE FROM TBLACL WHERE IDTHING = ? AND IDTHINGPRINC = ?",
									new Object[] { thingID, principalID }, null );
		return i;
	}
}
