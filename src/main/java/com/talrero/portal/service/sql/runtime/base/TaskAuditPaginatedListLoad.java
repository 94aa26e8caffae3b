/*
 * Returns one page of a task's audit entries, newest CREATED_DATE first, passing args straight to
 * the worker without any rearranging.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskAuditPaginatedListLoad extends BaseStoredProcedure {

    public String getName() {
        return "spTaskAuditPaginatedListLoad";
    }

    @Override
    public String getPackageName() { return null; }

    /**
     * Placeholders bind as the task id, then the inclusive lower and upper row numbers counted
     * from the newest entry, so bounds 21 and 40 return the second page of twenty. The outer ORDER
     * BY ROWNUMBER keeps the page in newest-first order, since the row-number filter alone fixes
     * no order.
     */
    private final static String QUERY = "SELECT TASK_AUDIT_ID,TASK_ID, CREATED_DATE,OPERATION, SOURCE_ID,TASK_VERSION_NUMBER,AUDIT_DATA FROM "
            + "(SELECT TA.TASK_AUDIT_ID,"
            + "ROW_NUMBER() OVER (ORDER BY TA.CREATED_DATE DESC) AS ROWNUMBER,"
            + "TA.TASK_ID,TA.CREATED_DATE, TA.OPERATION, TA.SOURCE_ID, TA.TASK_VERSION_NUMBER, TA.AUDIT_DATA "
            + "FROM T_TASK_AUDIT TA " +
            "WHERE TA.TASK_ID =?) " +
            "MAINQUERY WHERE ROWNUMBER BETWEEN ? AND ? " +
            "ORDER BY ROWNUMBER";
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
        return worker.executeQuery(QUERY, args,null);
    }
}
