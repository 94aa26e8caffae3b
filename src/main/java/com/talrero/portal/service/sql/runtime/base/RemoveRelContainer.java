/*
 * Detaches an item from a container under one relation id inside a single transaction. It first
 * removes the matching tree entries through spRemoveTree and then deletes the TBLREL_CONTAINER
 * link row itself.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class RemoveRelContainer extends BaseStoredProcedure implements IStoredProcedure {

	public String getName() {
		return "spRemoveRelContainer";
	}

	public String getPackageName() {
		return null;
	}

	public int executeUpdate( ISqlWorker sqlWorker, Object[] arrayObject )
		throws SQLException, ServerBusyException, DeadlockException {
		Integer containerID = (Integer) arrayObject[0];
		Integer itemID = (Integer) arrayObject[1];
		Integer relID = (Integer) arrayObject[2];
		sqlWorker.beginTran();
		try {
			// Arguments go in item, container, relation order, which is the order RemoveTree reads
			// them, unlike this method's own container-first input.
			sqlWorker.executeUpdateProc( "spRemoveTree", new Object[] { itemID, containerID, relID } );
			sqlWorker.executeUpdate(
				"DELETE FROM TBLREL_CONTAINER WHERE IDTHINGCONTAINER = ? AND IDTHINGITEM = ? AND IDTHINGREL = ?",
				new Object[] { containerID, itemID, relID }, null );
			sqlWorker.commitTran();
		} catch( Exception ex ) {
			// A failure in either step rolls both back, so a failed link delete also restores the
			// tree rows that were removed.
			sqlWorker.rollbackTran();
			throwException( ex );
		}
	    return 1;
	}
}
