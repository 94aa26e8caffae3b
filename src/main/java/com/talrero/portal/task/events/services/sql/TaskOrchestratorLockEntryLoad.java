/*
 * Reads the TBLTASKORCHESTRATOR_LOCK row for a task and rule pair and returns its four columns
 * through the inherited getRecord. It returns null when no lock row exists.
 */
package com.talrero.portal.task.events.services.sql;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

/** 
 * Load the TASKORCHESTRATOR lock entry according to TaskId, RuleId
 */
public class TaskOrchestratorLockEntryLoad extends BaseStoredProcedure
{
    public static String getStoredProcedureName()
    {
        return "spTaskOrchestratorLockEntryLoad";
    }

    public String getName()
    {
        return getStoredProcedureName();
    }

    public Object[] executeQuery(ISqlWorker sqlWorker, Object[] parameters, int[] types) throws java.sql.SQLException, com.talrero.portal.service.sql.ServerBusyException, com.talrero.portal.service.sql.DeadlockException
    {
        // Parameters bind TASKID and then RULEID in that order; only the first matching row is
        // read below.
        java.sql.ResultSet rs = sqlWorker.executeQuery("SELECT TASKID, RULEID, LOCKTIME, LOCKID FROM TBLTASKORCHESTRATOR_LOCK WHERE TASKID = ? AND RULEID = ? ",parameters,null);
        if (!rs.next()) return null;
        return getRecord(sqlWorker,rs,types);
    }
}
