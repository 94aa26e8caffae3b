/*
 * Reads MAX(IDTHING) from TBLTHING, adds one and builds the ALTER TABLE text with that number. It
 * returns the count from that statement, or -1 if the query gives no row.
 */
package com.talrero.portal.service.sql.runtime.db2;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

// $protect language="JAVA"

/**
 * Restarts the IDTHING identity counter of TBLTHING just above the current maximum.
 */
public class UpdateThingCounter extends BaseStoredProcedure implements IStoredProcedure  {

	public UpdateThingCounter() {
		// $protect start
        // $protect end
	}

	public String getName() {
		return "spUpdateThingCounter";
	}

	public String getPackageName() {
		// $protect start
		return null;
		// $protect end
	}

	public int executeUpdate(ISqlWorker worker, Object[] args)
			throws SQLException, ServerBusyException, DeadlockException {

		int result = -1;

		ResultSet rs = worker.executeQuery("SELECT MAX(IDTHING) FROM TBLTHING");

		if (rs.next()) {
			// If the table is empty MAX yields NULL, getInt returns 0 and the counter restarts at
			// 1; a maximum of 41 restarts it at 42.
			int maxThingID = rs.getInt(1) + 1;
			result = worker.executeUpdate("ALTER TABLE TBLTHING ALTER COLUMN IDTHING RESTART WITH " + maxThingID);
		}

		return result;
	}
	

}
