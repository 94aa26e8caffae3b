/*
 * Inserts one row into TBLTASKORCHESTRATOR_LOCK and returns the count reported by the worker's
 * executeUpdate.
 */
package com.talrero.portal.task.events.services.sql;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

public class TaskOrchestratorLockEntryAdd extends BaseStoredProcedure 
{
    public static String getStoredProcedureName()
    {
        return "spTaskOrchestratorLockEntryAdd";
    }
    public String getName()
    {
        return getStoredProcedureName();
    }
    public int executeUpdate(ISqlWorker sqlWorker, Object[] parameters) throws java.sql.SQLException, com.talrero.portal.service.sql.ServerBusyException, com.talrero.portal.service.sql.DeadlockException
    {
        // The parameters array is bound by position, so it must hold TASKID, RULEID, LOCKTIME and
        // LOCKID in that order.
        return sqlWorker.executeUpdate("INSERT INTO TBLTASKORCHESTRATOR_LOCK (TASKID, RULEID, LOCKTIME, LOCKID) VALUES (?,?,?,?)",parameters,null);
    }
}
