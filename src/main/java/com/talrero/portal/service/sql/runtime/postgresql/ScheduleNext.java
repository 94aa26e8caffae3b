/*
 * Picks the next due schedule. On every call it first releases stale locks, and only then returns
 * the id of the due, unlocked schedule with the earliest TIMENEXT.
 */
package com.talrero.portal.service.sql.runtime.postgresql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ScheduleNext extends BaseStoredProcedure implements IStoredProcedure {

    @Override
    public String getName() {
        return "spSchedule_next";
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] outArgTypes) throws SQLException, ServerBusyException, DeadlockException {
        // Locked schedules whose lock time is more than 60 seconds behind the database clock are
        // put back to status 1.
        worker.executeUpdate("UPDATE TBLSCHEDULE " +
                                "                SET STATUS = 1 " +
                                "                WHERE (EXTRACT(EPOCH FROM LOCALTIMESTAMP) - EXTRACT(EPOCH FROM TIMELOCKED)) > 60 AND " +
                              "              STATUS = 2");

        // args[0] is compared with TIMENEXT, so it must be in the same unit as that column. Any
        // Number subtype is accepted, and a row whose TIMENEXT equals this value is not yet due.
        Number now = (Number) args[0];
        ResultSet rs = worker.executeQuery("SELECT IDTHING " +
                                               "                FROM TBLSCHEDULE " +
                                               "                WHERE NOT (TIMENEXT IS NULL) AND " +
                                                 "                                  (TIMENEXT < ?) AND " +
                                                 "                                  (STATUS = 1 OR STATUS IS NULL) " +
                                               "                ORDER BY TIMENEXT", new Object[]{now}, null);
        // Only the first row, the earliest due, is read. When nothing is due, the array holds a
        // single null.
        Object[] result = new Object[1];
        if (rs.next()){
        	result[0] = new Integer(rs.getInt(1));
        }
        return result;
    }
}
