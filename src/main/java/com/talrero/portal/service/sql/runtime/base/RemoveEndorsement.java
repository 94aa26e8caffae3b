/*
 * Deletes every TBLSOCIALENDORSEMENTS row for one user id, which is passed as a String rather than
 * an Integer, and returns the number of rows removed, or 0 when the user has none.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class RemoveEndorsement extends BaseStoredProcedure {

	public String getName() {
		return "spRemoveEndorsement";
	}

	public String getPackageName() {
		return null;
	}

	public int executeUpdate( ISqlWorker sqlWorker, Object[] arrayObject )
		throws SQLException, ServerBusyException, DeadlockException {
		String id = (String)arrayObject[0];
		return sqlWorker.executeUpdate( "DELETE FROM TBLSOCIALENDORSEMENTS WHERE USER_ID = ?",
			new Object[]{id}, null );
	}
}
