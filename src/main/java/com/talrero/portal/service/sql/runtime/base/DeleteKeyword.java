/*
 * Deletes the TBLSOCIALKEYWORDS rows whose KEYWORD_ID matches the first parameter and returns the
 * worker's affected-row count.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class DeleteKeyword extends BaseStoredProcedure implements IStoredProcedure {
	
	public String getName() {
		return "spDeleteKeyword";
	}

	public String getPackageName() {
		return null;
	}
	
	public int executeUpdate(ISqlWorker worker, Object[] params) throws SQLException, ServerBusyException, DeadlockException {

		int returnValue = 0;
		
		// params is passed through unchanged, so its first element binds the single placeholder.
		returnValue = worker.executeUpdate("DELETE FROM TBLSOCIALKEYWORDS WHERE KEYWORD_ID = ?", 
			params, null);
			
		return returnValue;
	}
	
}
