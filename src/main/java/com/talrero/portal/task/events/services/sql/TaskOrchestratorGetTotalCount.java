/*
 * Counts every row of TBLTASKORCHESTRATOR with a fixed query that takes no bind values, so the
 * parameters argument is not used. getName and the static getStoredProcedureName return the same
 * fixed name.
 */
package com.talrero.portal.task.events.services.sql;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

public class TaskOrchestratorGetTotalCount extends BaseStoredProcedure
{
    private static final String SQL_COUNT_QRY = "SELECT COUNT(1) FROM TBLTASKORCHESTRATOR";
    public static String getStoredProcedureName()
    {
        return "spTaskOrchestratorGetTotalCount";
    }

    public String getName()
    {
        return getStoredProcedureName();
    }

    public Object[] executeQuery(ISqlWorker sqlWorker, Object[] parameters, int[] types)throws java.sql.SQLException, com.talrero.portal.service.sql.ServerBusyException, com.talrero.portal.service.sql.DeadlockException
    {
        java.sql.ResultSet result = sqlWorker.executeQuery(SQL_COUNT_QRY);
        // Only the first row is read; if there is none, the caller gets null instead of a record.
        if (result.next())
        {
            return getRecord(sqlWorker,result,types);
        }
        return null;
    }    
}
