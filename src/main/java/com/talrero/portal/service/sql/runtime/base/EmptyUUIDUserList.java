/*
 * Returns a ResultSet holding the DN of each TBLUSER row whose UUID is null.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EmptyUUIDUserList extends BaseStoredProcedure implements IStoredProcedure {

	List<String> userList = new ArrayList<String>();
	

	/** @see com.talrero.portal.service.sql.IStoredProcedure#getName() */
	public String getName() {		
	    return "spEmptyUUIDUserList";
	}
	
	/** @see com.talrero.portal.service.sql.IStoredProcedure#getPackageName() */
	public String getPackageName() {
		return null;
	}

	/**
	 * Takes only the worker, binds no values and passes the worker's ResultSet straight back to
	 * the caller.
	 */
	public ResultSet executeQuery(ISqlWorker worker)
	throws SQLException, ServerBusyException, DeadlockException {

		
		ResultSet rs = worker.executeQuery(
			"SELECT DN FROM TBLUSER WHERE UUID IS NULL");
    
    	return rs;
	}


}
