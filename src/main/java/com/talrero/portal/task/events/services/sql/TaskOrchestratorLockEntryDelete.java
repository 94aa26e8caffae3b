/*
 * Deletes the TBLTASKORCHESTRATOR_LOCK row for one task and rule pair and returns the count
 * reported by the worker's executeUpdate.
 */
package com.talrero.portal.task.events.services.sql;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

public class TaskOrchestratorLockEntryDelete extends BaseStoredProcedure 
{
    public static String getStoredProcedureName()
    {
        return "spTaskOrchestratorLockEntryDelete";
    }
    public String getName()
    {
        return getStoredProcedureName();
    }
    public int executeUpdate(ISqlWorker sqlWorker, Object[] parameters) throws java.sql.SQLException, com.talrero.portal.service.sql.ServerBusyException, com.talrero.portal.service.sql.DeadlockException
    {
        // Parameters must supply TASKID and then RULEID, in that order, to match the two
        // placeholders.
        return sqlWorker.executeUpdate("DELETE FROM TBLTASKORCHESTRATOR_LOCK WHERE TASKID = ? AND RULEID = ?",parameters,null);
    }

}
