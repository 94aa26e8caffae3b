/*
 * Deletes all audit rows of one task from T_TASK_AUDIT and returns the update count reported by
 * the worker.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class TaskAuditDeleteAll extends BaseStoredProcedure {

    public String getName() {
        return "spTaskAuditDeleteAll";
    }

    @Override
    public String getPackageName() { return null; }

    /**
     * Executes the update using the query string
     *
     * @param worker
     * @param args
     * @throws java.sql.SQLException
     * @throws com.talrero.portal.service.sql.ServerBusyException
     * @throws com.talrero.portal.service.sql.DeadlockException
     */
    @Override
    public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {

        // The single placeholder takes the task id from args, and every audit row with that
        // TASK_ID is removed in one statement.
        String QUERY = "DELETE FROM T_TASK_AUDIT WHERE TASK_ID = ?";

        return worker.executeUpdate(QUERY, args, null);
    }
}
