/*
 * Resets a task's pending-updates counter to zero and logs an info line when a row actually
 * changed; params[0] is the task ID.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stored procedure that resets the pending updates counter of a task
 */
public class TaskPendingUpdatesCleanup extends BaseStoredProcedure
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    public String getName()
    {
        return "spTaskPendingUpdatesCleanup";
    }

    /**
     * The PENDING_UPDATES <> 0 condition leaves a counter that is already zero untouched, so the
     * update count reports only real resets.
     */
    private static final String PENDING_UPDATES_CLEANUP =
        "UPDATE T_TASK SET PENDING_UPDATES = 0 WHERE TASK_ID = ? AND PENDING_UPDATES <> 0";

    public int executeUpdate(ISqlWorker worker, Object[] params) throws SQLException, ServerBusyException, DeadlockException
    {
        int result = worker.executeUpdate(PENDING_UPDATES_CLEANUP, params, null);

        // A count of 0 means the task is missing or its counter was already zero; nothing is
        // logged in that case.
        if (result > 0)
        {
            logger.info("Cleaned up stale pending updates for task " + params[0]);
        }

       return result;
    }
}
