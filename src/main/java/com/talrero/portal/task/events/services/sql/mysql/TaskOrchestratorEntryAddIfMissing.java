/*
 * Gives the base class MySQL SQL that inserts a TBLTASKORCHESTRATOR row only if no row shares its
 * TASKID and RULEID.
 */
package com.talrero.portal.task.events.services.sql.mysql;

import com.talrero.portal.task.events.services.sql.TaskOrchestratorEntryAddIfMissingBase;

public class TaskOrchestratorEntryAddIfMissing extends TaskOrchestratorEntryAddIfMissingBase {
    
    @Override
    protected String getInsertStatement() {
        return INSERT_STATEMENT;
    }
    /**
     * Needs six bind values: the four column values, then TASKID and RULEID again for the NOT
     * EXISTS check.
     */
    private static String INSERT_STATEMENT = "INSERT INTO TBLTASKORCHESTRATOR (TASKID, RULEID, SCHEDULEDTIME, `STATUS`) " +
                                             " SELECT ?,?,?,? FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM TBLTASKORCHESTRATOR WHERE TASKID=? AND RULEID=?)";
}
