/*
 * Upserts a task's data: it first tries an UPDATE of the task's T_TASK_DATA row and inserts a row
 * only if none matched, returning the affected row count.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class TaskDataAddUpdate extends BaseStoredProcedure {
    /** Gets the name of the procedure. */
    public String getName() { return "spTaskDataAddUpdate"; }
    /** Runs the procedure. */
    public int executeUpdate(ISqlWorker worker, Object[] args) throws
            SQLException, ServerBusyException, DeadlockException {

        // Both statements list TASK_DATA before TASK_ID, so the same args array, data then id,
        // fits either one.
        int updated = worker.executeUpdate(
        "UPDATE T_TASK_DATA SET TASK_DATA = ? WHERE TASK_ID = ?", args, null);
        if (updated == 0)
            updated = worker.executeUpdate(
        "INSERT INTO T_TASK_DATA (TASK_DATA, TASK_ID) VALUES (?,?)", args, null);
        return updated;
    }
}
