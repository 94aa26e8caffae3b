/*
 * Reads the CALLBACKDATA column of one T_TASK row by task id and returns it as a getRecord record,
 * or null when no task has that id.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskLoadCallbackData extends BaseStoredProcedure {
    /** Gets the name of the procedure. */
    public String getName() { return "spTaskLoadCallbackData"; }
    /** Gets the name of the package. */
    public String getPackageName() { return null; }

    public Object[] executeQuery(ISqlWorker worker, Object[] args,
                                int[] types) throws SQLException,
            ServerBusyException, DeadlockException {

        final ResultSet rs = worker.executeQuery(
            "SELECT CALLBACKDATA FROM T_TASK WHERE TASK_ID = ?", args, null);

        if (!rs.next()) {
            return null;
        }

        // The caller's types array is passed through unchanged for the single selected column.
        return getRecord(worker, rs, types);
    }
}
