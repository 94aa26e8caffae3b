/*
 * Gives the base class Oracle SQL that adds a TBLTASKORCHESTRATOR row only when no row has the
 * same TASKID and RULEID, selecting the values from DUAL.
 */
package com.talrero.portal.task.events.services.sql.oracle;

import com.talrero.portal.task.events.services.sql.TaskOrchestratorEntryAddIfMissingBase;

public class TaskOrchestratorEntryAddIfMissing extends TaskOrchestratorEntryAddIfMissingBase {
    @Override
    protected String getInsertStatement() {
        return INSERT_STATEMENT;
    }
    private static String INSERT_STATEMENT = "INSERT INTO TBLTASKORCHESTRATOR (TASKID, RULEID, SCHEDULEDTIME, STATUS) " +
                                             " SELECT ?,?,?,? FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM TBLTASKORCHESTRATOR WHERE TASKID=? AND RULEID=?)";
}
