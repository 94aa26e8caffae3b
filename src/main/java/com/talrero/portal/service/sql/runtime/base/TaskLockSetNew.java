/*
 * Inserts a task lock row only while the task has no pending updates or its last update is older
 * than a cutoff, and returns the number of rows inserted. executeUpdate adds the task ID and the
 * cutoff time to the caller's four values. It runs the conditional insert from
 * getConditionalInsertStatement through the worker, so a subclass can supply another statement.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.system.lock.impl.SystemWideLockUtil;

import java.sql.SQLException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unique function which gets task lock using taskID and sourceID.
 */
public class TaskLockSetNew extends BaseStoredProcedure implements IStoredProcedure
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
    public String getName()
    {
        return "spTaskLockSetNew";
    }

    /**
     * The first four placeholders take the caller's source ID, task ID, created date and expired
     * date; the last two take the task ID again and the cutoff for the EXISTS check.
     */
    private static final String CONDITIONAL_INSERT_MSSQL =
            "INSERT INTO T_TASK_LOCK (SOURCE_ID, TASK_ID, CREATED_DATE, EXPIRED_DATE) "
                    + "SELECT ?,?,?,? "
                    + "WHERE EXISTS (SELECT 1 FROM T_TASK WHERE TASK_ID=? AND (PENDING_UPDATES = 0 OR LAST_UPDATED_DATE < ?))";

    // expiry of pending updates in milliseconds
    public static int TE_MAX_LAST_ACTIVE = Integer.parseInt(System.getProperty("task.pending.update.expiry","120")) * 1000;

    protected String getConditionalInsertStatement()
    {
        return CONDITIONAL_INSERT_MSSQL;
    }

    public int executeUpdate(ISqlWorker worker, Object[] params) throws SQLException, ServerBusyException, DeadlockException
    {
        int result = 0;
        try {
            // Local time is shifted by the database time offset before the cutoff is derived.
            long now = System.currentTimeMillis() + SystemWideLockUtil.getDbTimeOffset();
            // With the default of 120 seconds, TE_MAX_LAST_ACTIVE is 120000 ms, so a now of
            // 1000000 gives a cutoff of 880000.
            long expired = now - TE_MAX_LAST_ACTIVE;
            int taskID = ((Integer)params[1]).intValue();
            // The caller must pass exactly four values, so that with the two appended values the
            // array fills all six placeholders.
            final Object[] insertArgs = Arrays.copyOf(params, params.length + 2);
            insertArgs[insertArgs.length - 2] = new Integer(taskID);
            insertArgs[insertArgs.length - 1] = new Long(expired);

            result = worker.executeUpdate(getConditionalInsertStatement(), insertArgs, null, false, false);
            if (logger.isTraceEnabled()) 
            {
                logger.trace("TaskLockSetNew: " + params[1] + " " + result);
            }

       } catch(SQLException e) {
           if (logger.isTraceEnabled()) 
           {
               logger.warn(e.getMessage(), e);
           }
       }
       // Returns 0 when no row was inserted, and also when an SQLException was caught.
       return result;
    }
}
