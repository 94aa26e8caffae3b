/*
 * Moves one schedule from status 3 back to 1 and returns the changed-row count in a one-element
 * array.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class ScheduleResume extends BaseStoredProcedure implements IStoredProcedure {

	public String getName() {
		return "spSchedule_resume";
	}

	public String getPackageName() {
		return null;
	}

	public Object[] executeQuery( ISqlWorker con, Object[] param, int[] out ) throws SQLException, ServerBusyException, DeadlockException {

        final int ID = 0;
        // Rows at any other status, including 2 and null, are untouched, so resuming a schedule
        // that is not at 3 returns 0 rather than clearing a lock.
        int i = con.executeUpdate(  "UPDATE TBLSCHEDULE " +
                                            "SET " + getFieldName("STATUS") + " = 1 "+
                                                    "WHERE IDTHING = ? AND " + getFieldName("STATUS") + "  = 3",
                                    new Object[] { (Integer)param[ID]}, null );
        return new Object[]{new Integer(i)};
	}
}
