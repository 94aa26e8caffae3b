/*
 * Finds the thing id of the group with a given DN. When a row is found it is returned through
 * getRecord; otherwise the result is a single Integer 0.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RoleLookup extends BaseStoredProcedure implements IStoredProcedure {

	public String getName() {
		return "spRoleLookup";
	}

	public String getPackageName() {
		return null;
	}

	public Object[] executeQuery( ISqlWorker sqlWorker, Object[] arrayObject, int[] arrayOut )
		throws SQLException, ServerBusyException, DeadlockException {
		String dn = (String)arrayObject[0];
		ResultSet rs = sqlWorker.executeQuery( "SELECT IDTHING FROM TBLGROUP WHERE DN = ?",
			new Object[]{dn}, null );
		// Only the first matching row is read, and a caller can test for 0 to tell that no group
		// has this DN.
		if( rs.next() )
            return getRecord( sqlWorker, rs, arrayOut );
        else
		    return new Object[]{new Integer( 0 )};
	}
}
