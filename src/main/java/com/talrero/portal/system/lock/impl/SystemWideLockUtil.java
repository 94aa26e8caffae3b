/*
 * Runs the database lock stored procedures, each in its own transaction, and keeps a cached offset
 * between the local clock and the database clock. getAdjustedTime adds that offset to local time,
 * so lock times written from different hosts compare on the database's clock. The offset is
 * refreshed on demand at most once per DB_TIME_FETCH_INTERVAL.
 */
package com.talrero.portal.system.lock.impl;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.DataManager;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemWideLockUtil
{
    private static Logger logger = LoggerFactory.getLogger(SystemWideLockUtil.class);
    static private long dbTimeOffsetMs; // interval between tasks or portal server hosts and database in ms
    static private long dbOffsetLastCalced; //last time (server/local time) it was calced, used for re freshing the dbOffset periodically
    private static final long DB_TIME_FETCH_INTERVAL = TimeUnit.MINUTES.toMillis(1);

    public static long getDbTimeOffset()
    {
        // dbOffsetLastCalced starts at 0, so the first call always fetches. For example, local
        // time 10000 with a database time of 10250 gives an offset of 250.
        if (System.currentTimeMillis() - dbOffsetLastCalced > DB_TIME_FETCH_INTERVAL)
        { //time to re-calc the db system time offset.
            try (ISqlWorker worker = DataManager.createWorker())
            {
                Object[] output = worker.executeQueryProcOut("spJMSGetSqlTime",
                        new Object[] { "", "UTC" },
                        new int[] {});
                long now = System.currentTimeMillis();
                // The first output value must be a Long. Any other type raises a
                // ClassCastException, which the catch below handles.
                dbTimeOffsetMs = (Long) output[0] - now;
                dbOffsetLastCalced = now;
            }
            catch (Exception e)
            {
                // On failure the offset drops to 0 and the timestamp is left unchanged, so the
                // next call tries the fetch again.
                dbTimeOffsetMs = 0;
            }
        }
        return dbTimeOffsetMs;
    }

    /**
     * The last two arguments receive the start time and the expiration time, in milliseconds, from
     * createDbLockImpl.
     */
    public static int setTaskLock(int sourceId, int taskId, long validTime, long waitTime)
            throws ServerBusyException, DeadlockException, SQLException
    {
        return performLockOperation(w -> w.executeUpdateProc("spTaskLockSet",
                new Object[] { sourceId, taskId, validTime, waitTime }));
    }

    public static int unsetTaskLock(int taskId)
            throws ServerBusyException, DeadlockException, SQLException
    {
        return performLockOperation(w -> w.executeUpdateProc("spTaskLockUnset",
                new Object[] { taskId }));
    }

    public static Object[] loadTaskLock(int taskId)
            throws SQLException, ServerBusyException, DeadlockException
    {
        return performLockOperation(w -> w.executeQueryProcOut("spTaskLockLoad",
                new Object[] { taskId }, new int[] { Types.INTEGER, Types.INTEGER, Types.BIGINT, Types.BIGINT }));

    }

    private static <R> R performLockOperation(DBCall<R> oper)
            throws SQLException, ServerBusyException, DeadlockException
    {
        ISqlWorker worker = null;
        try
        {
            worker = DataManager.createWorker();
            worker.beginTran();
            R result = oper.apply(worker);
            worker.commitTran();
            return result;
        }
        catch (Exception e)
        {
            if (worker != null)
                worker.rollbackTran();
            // SQLException, DeadlockException and ServerBusyException are rethrown as they are,
            // after the rollback. Any other exception is logged and wrapped in a new SQLException
            // that carries only its message.
            if (e instanceof SQLException)
                throw (SQLException) e;
            else if (e instanceof DeadlockException)
                throw (DeadlockException) e;
            else if (e instanceof ServerBusyException)
                throw (ServerBusyException) e;
            else
            {
                logger.warn(e.getMessage(), e);
                throw new SQLException(e.getMessage());
            }
        }
        finally
        {
            // The worker is closed whether the transaction was committed or rolled back.
            Optional.ofNullable(worker).ifPresent(w -> w.close());
        }

    }

    @FunctionalInterface
    interface DBCall<R>
    {
        R apply(ISqlWorker w) throws Exception;
    }

    /**
     * All lock time comparisons in ClusterLock and ClusterLockingService go through this method,
     * so they share the database-adjusted clock.
     */
    static long getAdjustedTime()
    {
        return System.currentTimeMillis() + getDbTimeOffset();
    }
}
