/*
 * Gives the base class DB2 SQL that inserts a TBLTASKORCHESTRATOR row only when no row has the
 * same TASKID and RULEID, using sysibm.sysdummy1 as the one-row source for the values.
 */
package com.talrero.portal.task.events.services.sql.db2;

import com.talrero.portal.task.events.services.sql.TaskOrchestratorEntryAddIfMissingBase;

public class TaskOrchestratorEntryAddIfMissing extends TaskOrchestratorEntryAddIfMissingBase {
    
    @Override
    protected String getInsertStatement() {
        return INSERT_STATEMENT;
    }
    private static String INSERT_STATEMENT = "INSERT INTO TBLTASKORCHESTRATOR (TASKID, RULEID, SCHEDULEDTIME, STATUS) " +
                                             " SELECT ?,?,?,? FROM sysibm.sysdummy1 WHERE NOT EXISTS (SELECT 1 FROM TBLTASKORCHESTRATOR WHERE TASKID=? AND RULEID=?)";
}
