/*
 * Deletes the row for a task and rule only when its status is above ScheduleEntry.STATUS_FREE, so
 * free rows stay.
 */
package com.talrero.portal.task.events.services.sql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;
import com.talrero.portal.task.events.orchestrator.ScheduleEntry;

import java.sql.SQLException;

public class TaskOrchestratorEntryDeleteMarked extends BaseStoredProcedure {
    public static String getStoredProcedureName() {
        return "spTaskOrchestratorEntryDeleteMarked";
    }

    public String getName() {
        return getStoredProcedureName();
    }

    public int executeUpdate(final ISqlWorker worker, final Object[] params) throws SQLException, ServerBusyException,
            DeadlockException {
        final String sql = "DELETE FROM TBLTASKORCHESTRATOR WHERE TASKID = ? AND RULEID = ? AND " + getFieldName("STATUS") + " > ?";

        // Only the first two caller parameters, the task ID and the rule ID, are copied, and the
        // third bind value is always STATUS_FREE. params needs at least two elements, or arraycopy
        // throws an IndexOutOfBoundsException.
        final Object[] usedArgs = new Object[3];
        System.arraycopy(params, 0, usedArgs, 0, 2);

        usedArgs[2] = ScheduleEntry.STATUS_FREE;
        return worker.executeUpdate(sql, usedArgs, null);
    }
}
