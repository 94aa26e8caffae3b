/*
 * Inserts a schedule row only when no row with the same task and rule ID exists, using an INSERT
 * ... SELECT guarded by NOT EXISTS. Subclasses can supply another statement by overriding
 * getInsertStatement, which executeUpdate reads on each call.
 */
package com.talrero.portal.task.events.services.sql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class TaskOrchestratorEntryAddIfMissingBase extends BaseStoredProcedure {
    /**
     * Built once during static initialization, so the status column comes from the static
     * getDBFieldName. It needs six parameters: the task, rule, time and status to insert, then the
     * task and rule again for the existence check, for example {7, 3, t, 1, 7, 3}.
     */
    private static String INSERT_STATEMENT = "INSERT INTO TBLTASKORCHESTRATOR (TASKID, RULEID, SCHEDULEDTIME, " + getDBFieldName("STATUS")
                                             + ")  SELECT ?,?,?,? WHERE NOT EXISTS (SELECT 1 FROM TBLTASKORCHESTRATOR WHERE TASKID=? AND RULEID=?)";

    public static String getStoredProcedureName() {
        return "spTaskOrchestratorEntryAddIfMissing";
    }

    public String getName() {
        return getStoredProcedureName();
    }

    public int executeUpdate(final ISqlWorker worker, final Object[] params) throws SQLException, ServerBusyException,
            DeadlockException {
        return worker.executeUpdate(getInsertStatement(), params, null, false, false);
    }

    protected String getInsertStatement() {
        return INSERT_STATEMENT;
    }
}
