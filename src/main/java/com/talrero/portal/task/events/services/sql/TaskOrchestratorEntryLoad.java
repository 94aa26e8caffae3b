/*
 * Reads one schedule row by task and rule ID and returns the record array that getRecord builds,
 * or null when no row matches.
 */
package com.talrero.portal.task.events.services.sql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskOrchestratorEntryLoad extends BaseStoredProcedure {
    public static String getStoredProcedureName() {
        return "spTaskOrchestratorEntryLoad";
    }

    public String getName() {
        return getStoredProcedureName();
    }

    public Object[] executeQuery(final ISqlWorker worker, final Object[] params, final int[] forcedTypes)
            throws SQLException, ServerBusyException, DeadlockException {
        // params are the task ID, then the rule ID.
        final String sql = "SELECT TASKID, RULEID, SCHEDULEDTIME, " + getFieldName("STATUS") + " FROM TBLTASKORCHESTRATOR WHERE TASKID = ? AND RULEID = ? ";
        final ResultSet rs = worker.executeQuery(sql, params, null);
        // next() both tests for a row and moves onto it, which getRecord needs before it reads the
        // columns. Any rows after the first are not read.
        if (!rs.next()) {
            return null;
        }
        return getRecord(worker, rs, forcedTypes);
    }
}
