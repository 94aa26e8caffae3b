/*
 * Oracle procedure that picks the next due schedule. It first frees schedules stuck in status 2
 * for over a minute, then returns the IDTHING of the earliest schedule whose next run time has
 * passed.
 */
package com.talrero.portal.service.sql.runtime.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ScheduleNext extends BaseStoredProcedure implements IStoredProcedure {
	public ScheduleNext() {
	}

	public String getName() {
		return "spSchedule_next";
	}

	public String getPackageName() {
		return null;
	}
    
	/**
	 * args[0] is the current time. The stale-lock release compares against the database clock
	 * through SYSDATE, while the due check compares TIMENEXT with this caller value.
	 */
	public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types) 
		throws SQLException, ServerBusyException, DeadlockException 
    {
		// release schedules locked for more than a minute
		worker.executeUpdate(
			"UPDATE TBLSCHEDULE "+
		    "                SET STATUS = 1 "+
		    "                WHERE SYSDATE - TIMELOCKED > INTERVAL '1' MINUTE AND "+
		    "              STATUS = 2");
            
        // A schedule is due when TIMENEXT is set, lies before now, and STATUS is 1 or NULL.
        // Ordering by TIMENEXT puts the longest-overdue schedule first.
        Number now = (Number) args[0];
            
		ResultSet rs = worker.executeQuery(
            "SELECT IDTHING " + 
            "                FROM TBLSCHEDULE " + 
            "                WHERE NOT (TIMENEXT IS NULL) AND " +
            "                                  (TIMENEXT < ?) AND " +
            "                                  (STATUS = 1 OR STATUS IS NULL) " +
            "                ORDER BY TIMENEXT", new Object[] {now}, null);

		// The array always has one element. It is null when nothing is due. Only the first row is
		// read, and the chosen schedule's STATUS is left unchanged here.
		Object result[] = new Object[1];
		if (rs.next()) result[0] = new Integer(rs.getInt(1));
		return result;
	}
}
