/*
 * Sets one status on every TBLTASKORCHESTRATOR row that does not already have it, with a single
 * UPDATE registered under its procedure name.
 */
package com.talrero.portal.task.events.services.sql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class TaskOrchestratorAllStatusSet extends BaseStoredProcedure {
    public static String getStoredProcedureName() {
        return "spTaskOrchestratorAllStatusSet";
    }

    public String getName() {
        return getStoredProcedureName();
    }

    public int executeUpdate(final ISqlWorker worker, final Object[] params) throws SQLException, ServerBusyException,
            DeadlockException {
        // params[0] is the status to set and params[1] the status to skip. Passing the same value
        // twice, for example {2, 2}, updates only the rows not yet in status 2.
        final String sql = "UPDATE TBLTASKORCHESTRATOR SET " + getFieldName("STATUS") + " = ? WHERE " + getFieldName("STATUS") + " <> ?";
        return worker.executeUpdate(sql, params, null);
    }
}
