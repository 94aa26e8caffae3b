/*
 * Removes a task's inbox rows, either every row or only those of one type.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class TaskInboxRemoveAll extends BaseStoredProcedure {
    /** Gets the name of the procedure. */
    public String getName() { return "spTaskInboxRemoveAll"; }
    /** Runs the procedure. */

    public int executeUpdate(ISqlWorker worker, Object[] args) throws
            SQLException, ServerBusyException, DeadlockException {
        Integer type = (Integer) args[1];
        // args is task id then type. A type of 0 drops the TYPE test, so only args[0] is bound and
        // rows of every type for that task are deleted.
        if (type.intValue() == 0)
           return worker.executeUpdate("DELETE FROM T_TASK_INBOX WHERE TASK_ID = ?", new Object[] { args[0] }, null);
        return worker.executeUpdate("DELETE FROM T_TASK_INBOX WHERE TASK_ID = ? AND TYPE = ?", args, null);
    }
}
