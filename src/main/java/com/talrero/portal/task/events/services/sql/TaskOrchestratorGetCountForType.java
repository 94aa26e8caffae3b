/*
 * Counts TBLTASKORCHESTRATOR rows whose RULEID equals any of the given parameters. The SQL text is
 * built at call time, with one bind placeholder per parameter, and run through the supplied
 * worker. If a count row comes back, the inherited getRecord turns it into the result.
 */
package com.talrero.portal.task.events.services.sql;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

public class TaskOrchestratorGetCountForType extends BaseStoredProcedure 
{
    private static final String SQL_FIXED_PART = "SELECT COUNT(1) FROM TBLTASKORCHESTRATOR WHERE RULEID IN (";
    
    public static String getStoredProcedureName()
    {
        return "spTaskOrchestratorGetCountForType";
    }
    public String getName()
    {
        return getStoredProcedureName();
    }
    public Object[] executeQuery(ISqlWorker sqlWorker, Object[] parameters, int[] types ) throws java.sql.SQLException, com.talrero.portal.service.sql.ServerBusyException, com.talrero.portal.service.sql.DeadlockException    
    {
        StringBuilder queryBuilder = new StringBuilder(SQL_FIXED_PART);
        // For three parameters this produces IN (?,?,?), because a comma follows every placeholder
        // except the last.
        for (int i = 0; i < parameters.length; i++)
        {
            queryBuilder.append('?');
            if (i < parameters.length - 1) queryBuilder.append(',');
        }
        queryBuilder.append(')');
        java.sql.ResultSet rs = sqlWorker.executeQuery(queryBuilder.toString(),parameters,null);
        if (!rs.next()) return null;
        return getRecord(sqlWorker,rs,types);
    }    
}
