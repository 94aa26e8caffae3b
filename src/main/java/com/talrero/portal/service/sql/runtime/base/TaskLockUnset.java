package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

/**
 * Removes the lock of a task. The first parameter is the task ID.
 */
public class TaskLockUnset extends BaseStoredProcedure
{
    public String getName()
    {
        return "spTaskLockUnset";
    }

    public int executeUpdate(ISqlWorker worker, Object[] params) throws SQLException, ServerBusyException, DeadlockException
    {
        // Deletes every lock row for the task; returns 0 when none existed.
        return worker.executeUpdate("DELETE FROM T_TASK_LOCK WHERE TASK_ID = ?", params, null);
    }
}
