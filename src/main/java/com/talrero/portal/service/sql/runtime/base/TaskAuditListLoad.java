/*
 * Lists the audit entries of one task in ascending TASK_AUDIT_ID order and hands the open
 * ResultSet back to the caller to iterate.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskAuditListLoad extends BaseStoredProcedure {

    public String getName() {
        return "spTaskAuditListLoad";
    }

    @Override
    public String getPackageName() { return null; }

    /**
     * Executes the query using the query string
     *
     * @param worker
     * @param args
     * @throws java.sql.SQLException
     * @throws com.talrero.portal.service.sql.ServerBusyException
     * @throws com.talrero.portal.service.sql.DeadlockException
     */
    @Override
    public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {

        // The one placeholder takes the task id from args. A task with no entries gives an empty
        // result set rather than null, unlike the single-entry loaders that return null.
        String QUERY = "SELECT TASK_AUDIT_ID, TASK_ID, CREATED_DATE, OPERATION, SOURCE_ID, TASK_VERSION_NUMBER, AUDIT_DATA FROM T_TASK_AUDIT WHERE TASK_ID = ? ORDER BY TASK_AUDIT_ID";

        return worker.executeQuery(QUERY, args, null);
    }
}
