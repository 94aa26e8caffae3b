/*
 * Fetches free-status orchestrator rows scheduled within a closed time window, as a forward-only,
 * read-only result set read in batches of the caller's fetch size.
 */
package com.talrero.portal.task.events.services.sql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;
import com.talrero.portal.task.events.orchestrator.ScheduleEntry;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskOrchestratorEntryLoadPeriod extends BaseStoredProcedure {
    public static String getStoredProcedureName() {
        return "spTaskOrchestratorEntryLoadPeriod";
    }

    public String getName() {
        return getStoredProcedureName();
    }

    /**
     * Needs at least three params, and params[2] must be a non-null Integer, else the cast or
     * unboxing throws before any query runs; if params[0] is later than params[1], BETWEEN matches
     * nothing and the result set is empty.
     */
    public ResultSet executeQuery(final ISqlWorker worker, final Object[] params) throws SQLException,
            ServerBusyException, DeadlockException {
        // params[0] and params[1] are the inclusive time bounds and params[2] is the fetch size;
        // only rows in status 1 are returned.
        final int fetchSize = ((Integer) params[2]).intValue();
        return worker.executeQuery("SELECT * FROM TBLTASKORCHESTRATOR WHERE SCHEDULEDTIME BETWEEN ? AND ? and " + getFieldName("STATUS") + "=?", new Object[] { params[0], params[1],
                Integer.valueOf(ScheduleEntry.STATUS_FREE)}, null, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, fetchSize);
    }
}
