/*
 * Loads a task's row from T_TASK_LOCK, returning its task id, source id, created date and expired
 * date as a getRecord record, or null when the task has no lock row.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskLockLoad extends BaseStoredProcedure {
    /** Gets the name of the procedure. */
    public String getName() { return "spTaskLockLoad"; }

    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types) throws SQLException,
            ServerBusyException, DeadlockException {
        ResultSet rs = worker.executeQuery("SELECT TASK_ID, SOURCE_ID, CREATED_DATE, EXPIRED_DATE " +
        		                           "FROM T_TASK_LOCK WHERE TASK_ID = ?", args, null);
        if (!rs.next()) return null;
        return getRecord(worker, rs, types);
    }

}
