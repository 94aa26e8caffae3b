/*
 * Changes the LOCKTIME of an existing TBLTASKORCHESTRATOR_LOCK row for a task and rule pair and
 * returns the worker's update count. No row is created when none matches.
 */
package com.talrero.portal.task.events.services.sql;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

public class TaskOrchestratorLockEntryUpdate extends BaseStoredProcedure
{
    public static String getStoredProcedureName()
    {
        return "spTaskOrchestratorLockEntryUpdate";
    }
    public String getName()
    {
        return getStoredProcedureName();
    }
    public int executeUpdate(ISqlWorker sqlWorker, Object[] parameters) throws java.sql.SQLException, com.talrero.portal.service.sql.ServerBusyException, com.talrero.portal.service.sql.DeadlockException
    {
        // The new LOCKTIME comes first in the parameters, followed by TASKID and RULEID.
        return sqlWorker.executeUpdate("UPDATE TBLTASKORCHESTRATOR_LOCK SET LOCKTIME=? WHERE TASKID=? AND RULEID=?",parameters,null);
    }
}
