/*
 * Adds an inbox entry for a task and stamps it with the task's current status, read from T_TASK
 * first, so the new inbox row starts with the same status as the task.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskInboxAdd extends BaseStoredProcedure {
    /** Gets the name of the procedure. */
    public String getName() { return "spTaskInboxAdd"; }
    /** Runs the stored procedure. The params is an array of Integers */
    public int executeUpdate(ISqlWorker worker, Object[] args) throws
            SQLException, ServerBusyException, DeadlockException {
        // args must hold four Integers in the order source id, task id, type, reference id; any
        // other type fails with a ClassCastException.
        Integer sourceID = (Integer) args[0];
        Integer taskID = (Integer) args[1];
        Integer type = (Integer) args[2];
        Integer referenceID = (Integer) args[3];

        ResultSet rs = worker.executeQuery(
                       "SELECT " + getFieldName("STATUS") +
                       " FROM T_TASK WHERE TASK_ID = ?", new Object[] { taskID }, null);
        // A task id with no T_TASK row adds nothing and returns 0.
        if (!rs.next()) return 0;
        short status = rs.getShort(1);
        return worker.executeUpdate(
              "INSERT INTO T_TASK_INBOX " +
              "(SOURCE_ID, TASK_ID, TYPE, REFERENCE_ID, " + getFieldName("STATUS") + ") " +
              "VALUES (?,?,?,?,?)",
              new Object[] { sourceID, taskID, type, referenceID, Short.valueOf(status) }, null);
    }
}
