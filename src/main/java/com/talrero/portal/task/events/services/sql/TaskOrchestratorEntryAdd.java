/*
 * Inserts one schedule row into TBLTASKORCHESTRATOR with a plain INSERT, so no check is made here
 * for a duplicate task and rule pair.
 */
package com.talrero.portal.task.events.services.sql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class TaskOrchestratorEntryAdd extends BaseStoredProcedure {
    public static String getStoredProcedureName() {
        return "spTaskOrchestratorEntryAdd";
    }

    public String getName() {
        return getStoredProcedureName();
    }

    public int executeUpdate(final ISqlWorker worker, final Object[] params) throws SQLException, ServerBusyException,
            DeadlockException {
        // params must hold the task ID, rule ID, scheduled time and status, in that order. The two
        // trailing false arguments go to the worker unchanged.
        final String sql = "INSERT INTO TBLTASKORCHESTRATOR (TASKID, RULEID, SCHEDULEDTIME, " + getFieldName("STATUS") + ") VALUES (?,?,?,?)";
        return worker.executeUpdate(sql, params, null, false, false);
    }
}
