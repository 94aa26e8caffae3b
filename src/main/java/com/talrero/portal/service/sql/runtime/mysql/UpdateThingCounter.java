/*
 * Resets the MySQL AUTO_INCREMENT of TBLTHING to one past the current highest IDTHING, so newly
 * generated ids continue after existing rows.
 */
package com.talrero.portal.service.sql.runtime.mysql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UpdateThingCounter extends BaseStoredProcedure implements IStoredProcedure {
	public UpdateThingCounter() {
	}

	public String getName() {
		return "spUpdateThingCounter";
	}

	public String getPackageName() {
		return null;
	}

	public int executeUpdate(ISqlWorker worker, Object[] args)  throws SQLException,
			ServerBusyException, DeadlockException {
		int result = -1;
		
		// reset the ID counter to the next id after the highest one
		ResultSet rs = worker.executeQuery("SELECT MAX(IDTHING) FROM TBLTHING");
		// For example, MAX = 41 sets the counter to 42. On an empty table MAX returns NULL, getInt
		// gives 0, and the counter becomes 1. The result stays -1 only if no row comes back.
		if (rs.next()) {
			int maxThingID = rs.getInt(1) + 1;
			result = worker.executeUpdate("ALTER TABLE TBLTHING AUTO_INCREMENT = ?", new Object[]{maxThingID}, null);
		}

		return result;
	}


}
