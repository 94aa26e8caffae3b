/*
 * Finds task ids for escalation: T_TASK rows last updated before a cutoff and with a given
 * IS_RUNNING value, optionally limited to one task definition, ordered by TASK_ID.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskListForEscalation extends BaseStoredProcedure implements IStoredProcedure {
    /** Gets the name of the procedure. */
    public String getName() { return "spTaskListForEscalation"; }
    /** Runs the stored procedure. */
    public ResultSet executeQuery(ISqlWorker worker, Object[] args)
            throws SQLException, ServerBusyException, DeadlockException {
        Integer taskDefID = (Integer) args[0];
        // args is definition id, cutoff date, running flag. A definition id of 0 means every
        // definition, so only args[1] and args[2] are bound; a nonzero id binds all three in that
        // order.
        if (taskDefID.intValue() == 0)
           return worker.executeQuery("SELECT TASK_ID FROM T_TASK " +
                                      "WHERE LAST_UPDATED_DATE < ? AND IS_RUNNING = ? ORDER BY TASK_ID", new Object[] { args[1], args[2] }, null);
        else
           return worker.executeQuery("SELECT TASK_ID FROM T_TASK " +
                                      "WHERE TASK_DEFINITION_ID = ? AND LAST_UPDATED_DATE < ? AND IS_RUNNING = ? ORDER BY TASK_ID", args, null);
    }
}
