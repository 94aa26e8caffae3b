/*
 * Sets one schedule's status to 3, but only when it is currently 1 or null, and returns the
 * changed-row count wrapped in a one-element array.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class SchedulePause extends BaseStoredProcedure implements IStoredProcedure {

	public String getName() {
		return "spSchedule_pause";
	}

	public String getPackageName() {
		return null;
	}

	public Object[] executeQuery( ISqlWorker con, Object[] param, int[] out ) throws SQLException, ServerBusyException, DeadlockException {

        final int ID = 0;
        // A row already at 2, as ScheduleLock sets it, or already at 3 is left alone and the count
        // is 0. ScheduleResume is the step that moves 3 back to 1.
        int i = con.executeUpdate(  "UPDATE TBLSCHEDULE " +
                                            "SET " + getFieldName("STATUS") + " = 3 "+
                                                    "WHERE IDTHING = ? AND " +
                                                            "(" + getFieldName("STATUS") + " = 1 OR " + getFieldName("STATUS") + " IS NULL)",
                                    new Object[] { (Integer)param[ID]}, null );
        return new Object[]{new Integer(i)};
	}
}
