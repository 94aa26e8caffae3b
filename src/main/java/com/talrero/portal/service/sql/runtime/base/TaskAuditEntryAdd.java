/*
 * Inserts one audit row into T_TASK_AUDIT and returns the worker's update count.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class TaskAuditEntryAdd extends BaseStoredProcedure {

    public String getName() {
        return "spTaskAuditEntryAdd";
    }

    @Override
    public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {

        // args must hold six values in the listed column order; TASK_AUDIT_ID is not among the
        // inserted columns, so its value never comes from args.
        final String QUERY = "INSERT INTO T_TASK_AUDIT (TASK_ID, CREATED_DATE, OPERATION, SOURCE_ID, TASK_VERSION_NUMBER, AUDIT_DATA) VALUES (?,?,?,?,?,?)";

        return worker.executeUpdate(QUERY, args, null);
    }


}
