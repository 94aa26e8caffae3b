/*
 * Loads a single audit entry by its TASK_AUDIT_ID and converts it to an array through getRecord,
 * or returns null when no row matches.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskAuditEntryLoad extends BaseStoredProcedure {

    public String getName() {
        return "spTaskAuditEntryLoad";
    }

    @Override
    public String getPackageName() { return null; }


    /**
     * Executes the query using the query string
     *
     * @param worker
     * @param args
     * @param types
     * @throws java.sql.SQLException
     * @throws com.talrero.portal.service.sql.ServerBusyException
     * @throws com.talrero.portal.service.sql.DeadlockException
     */
    @Override
    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types) throws SQLException, ServerBusyException, DeadlockException {

        String QUERY = "SELECT TASK_AUDIT_ID, TASK_ID, CREATED_DATE, OPERATION, SOURCE_ID, TASK_VERSION_NUMBER, AUDIT_DATA FROM T_TASK_AUDIT WHERE TASK_AUDIT_ID = ?";

        ResultSet rs = worker.executeQuery(QUERY, args, null);
        // next() moves the cursor onto the first row, where getRecord reads from; an empty result
        // stops here and returns null instead of a record.
        if (!rs.next()) {
            return null;
        }
        // Only the first row is read, and the caller's types array is handed to getRecord
        // unchanged to shape the returned values.
        return getRecord(worker,rs,types);

    }
}
