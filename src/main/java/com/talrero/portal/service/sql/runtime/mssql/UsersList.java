package com.talrero.portal.service.sql.runtime.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This Class implements the BaseStoredProcedure class for stored procedure 
 * "spUsersList".
 * 
 */
public class UsersList extends BaseStoredProcedure implements IStoredProcedure {

	/**
	 * Implementation for method getName.
	 * 
	 * @see IStoredProcedure.getName
	 */
	public String getName() {
		return "spUsersList";
	}

	/**
	 * Implementation for method getPackageName.
	 * 
	 * @see IStoredProcedure.getPackageName
	 */
	public String getPackageName() {
		return null;
	}

	/**
	 * Implementation for method executeQuery.
	 * 
	 * @param worker to work on
	 * @param args Arguments of the procedure
	 * @return ResultSet Result of the query
	 * @throws SQLException, ServerBusyException, DeadlockException
	 * @see IStoredProcedure.executeQuery
	 */
	public ResultSet executeQuery(final ISqlWorker worker, final Object[] args) 
	    throws SQLException, ServerBusyException, DeadlockException {

	    // A null directory lists every user; otherwise only those whose DN starts with the given
	    // text.
	    String directory = (String)args[0];
	    if(directory == null) { 
	        return worker.executeQuery("" +
                "SELECT T.* FROM TBLUSER U " +
                "INNER JOIN VWTHING T ON U.IDTHING=T.IDTHING " +
                "ORDER BY U.IDTHING");
	    } else {
	        return worker.executeQuery("" +
	            "SELECT T.* FROM TBLUSER U " +
	            "INNER JOIN VWTHING T ON U.IDTHING=T.IDTHING " +
	            "WHERE DN LIKE ? + '%' " +
	            "ORDER BY U.IDTHING", new Object[] {directory}, null);
	    }
	}
}
