/*
 * Lists the IDTHINGFROM values of TBLREL_THING rows whose IDTHINGREL is 9 and whose IDTHINGTO is
 * the Integer in params[0].
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ListUsersWithUserScopedPrefs extends BaseStoredProcedure {
	
	@Override
	public String getName() { return "spListUsersWithUserScopedPrefs"; }

	
	@Override
	@SuppressWarnings("resource")
	public ResultSet executeQuery( ISqlWorker context, Object[] params ) throws SQLException, ServerBusyException, DeadlockException {
		
        Integer thingIdWithPrefs = (Integer)params[0];
        
        // The result set is returned open and unread, so the caller owns it and must iterate over
        // it and close it.
        return context.executeQuery("select IDTHINGFROM FROM TBLREL_THING WHERE IDTHINGREL = 9 AND IDTHINGTO = ?", 
        							  new Object[] { thingIdWithPrefs}, null);
	}
}
