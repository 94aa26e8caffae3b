/*
 * Deletes the TBLTASKORCHESTRATOR row for one task and rule pair.
 */
package com.talrero.portal.task.events.services.sql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class TaskOrchestratorEntryDelete extends BaseStoredProcedure {
    public static String getStoredProcedureName() {
        return "spTaskOrchestratorEntryDelete";
    }

    public String getName() {
        return getStoredProcedureName();
    }

    public int executeUpdate(final ISqlWorker worker, final Object[] params) throws SQLException, ServerBusyException,
            DeadlockException {
        // params[0] is the task ID and params[1] the rule ID. If no row matches, nothing is
        // deleted.
        final String sql = "DELETE FROM TBLTASKORCHESTRATOR WHERE TASKID = ? AND RULEID = ?";
        return worker.executeUpdate(sql, params, null);
    }
}
