/*
 * Lists every TASK_ID in T_TASK in ascending order.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskListAll extends BaseStoredProcedure implements IStoredProcedure {
    /** Gets the name of the procedure. */
    public String getName() { return "spTaskListAll"; }
    /** Runs the stored procedure. */
    public ResultSet executeQuery(ISqlWorker worker, Object[] args)
            throws SQLException, ServerBusyException, DeadlockException {
        // The args are not used; the query runs without parameters and the ResultSet goes back to
        // the caller to read.
        return worker.executeQuery("SELECT TASK_ID FROM T_TASK ORDER BY TASK_ID");
    }
}
