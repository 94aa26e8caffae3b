/*
 * Finds the TASK_ID of the task whose EXTERNAL_ID equals the bound argument and returns it through
 * getRecord, or returns null if none matches.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskByExternalID extends BaseStoredProcedure {

    public String getName() {
        return "spTaskByExternalID";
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
        String QUERY = "SELECT TASK_ID FROM T_TASK WHERE EXTERNAL_ID = ?";
        ResultSet rs = worker.executeQuery(QUERY, args, null);
        // A false next() means no task carries that external id. Otherwise only the first row is
        // converted, using the caller's types.
        if (!rs.next()) {
            return null;
        }
        return getRecord(worker, rs, types);
    }

}
