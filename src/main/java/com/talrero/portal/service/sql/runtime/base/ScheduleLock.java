/*
 * Claims one schedule row by setting its status to 2 and stamping TIMELOCKED with the database's
 * current-timestamp expression. It returns the number of rows changed.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class ScheduleLock extends BaseStoredProcedure implements IStoredProcedure {

	public String getName() { return "spSchedule_lock";	}
    public String getPackageName() { return null; }

	public int executeUpdate( ISqlWorker con, Object[] param  ) throws SQLException, ServerBusyException, DeadlockException {

        final int ID = 0;
        // The status test sits in the same UPDATE as the change, so the count is 1 only when the
        // row was at 1 or null. A row at 2 or 3, or a missing id, gives 0.
        int i = con.executeUpdate( "UPDATE TBLSCHEDULE SET " + getFieldName("STATUS") + " = 2, TIMELOCKED = "
        								+ getDatabaseRuntime().getSqlTimestampFunction()+" WHERE IDTHING = ? AND ( " + getFieldName("STATUS") + " = 1 OR " + getFieldName("STATUS") + " IS NULL)",
                                    new Object[] {(Integer)param[ID]}, null );
        return i;
	}
}
