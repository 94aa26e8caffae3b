/*
 * Tries to take a lock on a task by inserting a T_TASK_LOCK row, and returns the number of rows
 * inserted.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class TaskLockSet extends BaseStoredProcedure {
    /** Gets the name of the procedure. */
    public String getName() { return "spTaskLockSet"; }

    public int executeUpdate(ISqlWorker worker, Object[] args) throws
            SQLException, ServerBusyException, DeadlockException {
        int updated = 0;
        try {
           // args must be source id, task id, created date, expired date, matching the column
           // list; the two trailing false flags are passed to the worker as given.
           updated = worker.executeUpdate("INSERT INTO T_TASK_LOCK " +
                                           "(SOURCE_ID, TASK_ID, CREATED_DATE, EXPIRED_DATE) " +
                                           "VALUES (?,?,?,?)", args, null, false, false);
        } catch (SQLException e) { } // a failed insert counts as no rows updated
        return updated;
    }

}
