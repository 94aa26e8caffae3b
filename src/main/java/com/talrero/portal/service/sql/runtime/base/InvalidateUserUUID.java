/*
 * Clears the UUID column on every TBLUSER row in a single statement, with no filter and no
 * parameters.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class InvalidateUserUUID extends BaseStoredProcedure implements IStoredProcedure {
    @Override
	public String getName() {
        return "spInvalidateUserUUID";
    }
    
	@Override
    public String getPackageName() {
        return null;
    }

	public ResultSet executeQuery( ISqlWorker context ) throws SQLException, ServerBusyException, DeadlockException {
		
		// The statement goes through the worker's one-argument executeQuery. Try-with-resources
		// closes whatever that call returns, and the method always returns null.
		try (ResultSet resultSet = context.executeQuery("UPDATE TBLUSER SET UUID = NULL")) {
			return null;
		}
		
	}
}
