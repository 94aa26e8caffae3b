/*
 * Changes the scheduled time and status of an existing row matched by task and rule ID. A missing
 * row is not created.
 */
package com.talrero.portal.task.events.services.sql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class TaskOrchestratorEntryUpdate extends BaseStoredProcedure {
    public static String getStoredProcedureName() {
        return "spTaskOrchestratorEntryUpdate";
    }

    public String getName() {
        return getStoredProcedureName();
    }

    public int executeUpdate(final ISqlWorker worker, final Object[] params) throws SQLException, ServerBusyException,
            DeadlockException {
        // The bind order differs from the insert statements: scheduled time and status come first,
        // then the task ID and the rule ID, for example {t, 2, 7, 3}.
        final String sql = "UPDATE TBLTASKORCHESTRATOR SET SCHEDULEDTIME=?, " + getFieldName("STATUS") + " =? WHERE TASKID=? AND RULEID=?";
        return worker.executeUpdate(sql, params, null);
    }
}
