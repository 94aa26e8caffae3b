/*
 * Looks up a user in TBLUSER by DN and returns IDTHING, EMAIL and UUID of the first matching row.
 * The row is built by getRecord using the caller's types. A miss returns a one-element array
 * holding 0.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UserDetailsByURI extends BaseStoredProcedure implements IStoredProcedure {
	public String getName() { 
		return "spUserDetailsByURI";
	}

	public String getPackageName() {
		return null;
	}

	/**
	 * args[0] is the value matched against the DN column; the types array is passed through to
	 * getRecord unchanged.
	 */
	public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types) throws SQLException, ServerBusyException, DeadlockException {
		String UserURI = (String) args[0];

		ResultSet rs = worker.executeQuery("SELECT  IDTHING, EMAIL, UUID FROM TBLUSER WHERE DN = ?",
				new Object[] { UserURI }, null);
		        if (rs.next()) 
                {
		           // Only the first row is turned into the result, even if several rows share the
		           // DN.
		           return getRecord(worker, rs, types);
		        }
		        else
		        { 
		    		// A miss yields a one-element array holding 0 rather than null or an
		    		// exception, so callers test the first element.
		    		return new Object[] { new Integer(0) };
		        }
		}
}
