/*
 * Deletes one event and its TBLINBOX rows inside a single transaction.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class EventDelete extends BaseStoredProcedure implements IStoredProcedure {

	/** @see com.talrero.portal.service.sql.IStoredProcedure#getName() */
	public String getName() {
		return "spEvent_delete";
	}

	/** @see com.talrero.portal.service.sql.IStoredProcedure#getPackageName() */
	public String getPackageName() {
		return null;
	}
	
	public int executeUpdate(ISqlWorker worker, Object[] params) throws SQLException, ServerBusyException, DeadlockException {

		// params[0] must be an Integer event id.
		Integer idEvent = (Integer)params[0];

		worker.beginTran();
		try {
			// The inbox rows for the event are deleted before the event row; if either delete
			// fails, both are rolled back.
			worker.executeUpdate("DELETE FROM TBLINBOX WHERE IDEVENT = ?", new Object[] {idEvent}, null);
			worker.executeUpdate("DELETE FROM TBLEVENT WHERE IDEVENT = ?", new Object[] {idEvent}, null);
			worker.commitTran();
		}
		catch(Exception e) {
			worker.rollbackTran();
			throwException(e);
		}			

		// Returns 1 whenever no exception occurs, even when no row matched.
		return 1;
	}

} // End Of Class
