/*
 * Deletes every TBLTASKORCHESTRATOR row of one rule, whatever its task or status.
 */
package com.talrero.portal.task.events.services.sql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class TaskOrchestratorEntryDeleteByRuleId extends BaseStoredProcedure {
    public static String getStoredProcedureName() {
        return "spTaskOrchestratorEntryDeleteByRuleId";
    }

    public String getName() {
        return getStoredProcedureName();
    }

    public int executeUpdate(final ISqlWorker worker, final Object[] params) throws SQLException, ServerBusyException,
            DeadlockException {
        // Takes one parameter, the rule ID. For rule 3, all its task rows are removed in one
        // statement.
        final String sql = "DELETE FROM TBLTASKORCHESTRATOR WHERE RULEID = ?";
        return worker.executeUpdate(sql, params, null);
    }
}
