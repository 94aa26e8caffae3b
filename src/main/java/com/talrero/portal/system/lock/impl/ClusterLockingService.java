/*
 * Grants locks on things so that repeated acquires by the same thread reuse one lock object and
 * raise its entry count. m_lightWeightLocks chooses between two modes: an in-memory map guarded by
 * synchronizing on the URI object, or a database row managed through SystemWideLockUtil stored
 * procedures. acquireLock tries repeatedly, sleeping on the URI monitor between tries, until
 * adjusted time passes its deadline, and then throws ClusterLockFailedException. releaseLock
 * decrements the count. At zero it drops the thread entry, frees the memory or database lock, and
 * calls notifyAll on the URI so local waiters retry at once. Both maps are static, so every
 * instance in the JVM shares them.
 */
package com.talrero.portal.system.lock.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.lock.ClusterLockFailedException;
import com.talrero.portal.system.lock.IClusterLock;
import com.talrero.portal.system.lock.IClusterLockingService;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.osgi.service.component.annotations.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = IClusterLockingService.class, property = "name:String=clusterLockingService", immediate = true)
// Implements locking that is accessible from all nodes of the cluster.
//
// Locks are valid only for limited time and can expire.
public class ClusterLockingService extends BaseComponent implements IClusterLockingService
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    /** how often (ms) to check (wake up) if lock was released */
    private static final int LOCK_CHECK_TIME = Optional.ofNullable(System.getProperty("com.talrero.mws.cluster.lock.check.time")).map(Integer::parseInt).orElse(200);

    /** Maximum time (ms) a lock can be held */
    @Deprecated
    public static final int TASK_LOCK_MAX_TIME = LOCK_MAX_TIME;

    /** Maximum time (ms) a lock caller will wait if resource is locked */
    @Deprecated
    public static final int TASK_LOCK_MAX_WAIT_TIME = LOCK_MAX_WAIT_TIME;

    @Deprecated
    protected static Long dbTimeOffsetMs; // interval between tasks or portal server hosts and database in ms

    @Deprecated
    protected static Long dbOffsetLastCalced; //last time (server/local time) it was calced, used for re freshing the dbOffset periodically

    /* LOCK MGMT */

    private static Map<LockKey, IClusterLock>  m_currentLocks = Collections.synchronizedMap(new HashMap<LockKey, IClusterLock>());
    /**
     * Used in lightweight mode only. It holds at most one lock per URI across all threads in this
     * JVM, and an expired entry is overwritten by the next acquirer.
     */
    private static Map<IURI, IClusterLock>  m_activeLocks = Collections.synchronizedMap(new HashMap<IURI, IClusterLock>());

    /**
     * Defaults to false, which selects database mode. The mode belongs to the instance, while the
     * lock maps are static.
     */
    private boolean m_lightWeightLocks;

    @Override
    public IClusterLock acquireLock(IURI uri, long validTime, long waitTime) throws PortalException
    {
        // Delegates to the four-argument form, passing false.
        return acquireLock(uri, validTime, waitTime, false);
    }

    @Override
    @Deprecated
    public IClusterLock acquireLock(IURI uri, long validTime, long waitTime, boolean newChange) throws PortalException
    {
        Objects.requireNonNull(uri, "thingURI can not be null");

        IClusterLock lock = null;
        // The key pairs the URI with the calling thread, so reentry is per thread. Another thread
        // locking the same URI misses here and has to compete for the lock.
        LockKey lockKey = new LockKey(uri, Thread.currentThread());
        try
        {
            lock = m_currentLocks.get(lockKey);
            // On a reentrant hit the count is incremented and the same object is returned without
            // any database call. The finally block puts that object back under the same key.
            if (lock != null)
            {
                lock.incEntry();
                if (logger.isDebugEnabled())
                    logger.debug(String.format("Lock exists, incrementing count for: %s, count: %d", lock, lock.getEntryCount()));
                return lock;
            }
            // The caller's wait and validity times are each capped by the service maximums,
            // whichever is smaller.
            long timeToWait = Math.min(waitTime, LOCK_MAX_WAIT_TIME);
            long validity = Math.min(validTime, LOCK_MAX_TIME);
            // The deadline is fixed once, in adjusted time, before the first attempt, so every
            // retry shares one wait window.
            long waitUntil = SystemWideLockUtil.getAdjustedTime() + timeToWait;

            while (lock == null)
            {
                long currTime = SystemWideLockUtil.getAdjustedTime();


                // Each attempt reads the time afresh, so validity counts from the attempt that
                // succeeds, not from the first try.
                long expirationTime = currTime + validity;

                if (m_lightWeightLocks) lock = internalDbLockObtain(uri, currTime, expirationTime);
                else
                {
                    try
                    {
                        // Returns null unless the stored procedure reports exactly one updated
                        // row.
                        lock = createDbLockImpl(uri, currTime, expirationTime);
                        //in the rare case that we were unable to set the lock and the db already
                        // has lock for thing then check if lock expired and than create it.
                        if (lock == null)
                        {
                            // The current-thread lookup already missed above, so in this branch
                            // getLock reads the lock row from the database.
                            IClusterLock existingLock = this.getLock(uri);
                            if (existingLock != null && existingLock.isExpired())
                            {
                                logger.warn(String.format("Released expired lock on thing: %s, created date: %s expiration: %s",
                                        existingLock.getThingURI(), existingLock.getCreatedDate(), existingLock.getExpirationDate()));
                                // The loaded lock starts with a count of 1, so this single release
                                // reaches zero, clears the row and notifies waiters. The false
                                // flag suppresses the late-release warning.
                                releaseLock(existingLock, false);
                                // This can still return null if another holder sets the row first,
                                // in which case the loop sleeps and tries again.
                                lock = createDbLockImpl(uri, currTime, expirationTime);
                                logger.warn("Created new lock after expiration, thing: " + uri);
                            }
                        }
                    }
                    catch (SQLException e)
                    {
                        logger.warn("Failed to obtain lock", e);
                        // A database error counts against the wait window like any other failed
                        // attempt, so the total wait stays bounded.
                    }
                }
                // sleepOnLock throws once the deadline has passed or the thread is interrupted.
                // That is the loop's only exit without a lock, and the exception leaves lock null,
                // so the finally block records nothing.
                if (lock == null) sleepOnLock(uri, timeToWait, waitUntil);
            }
            return lock;
        }
        finally
        {
            if (lock != null)
            {
                m_currentLocks.put(lockKey, lock);
                if (logger.isDebugEnabled()) logger.debug("Acquired lock for thing: " + uri);
            }
        }
    }

    /**
     * waitTime is used only in the exception, and waitUntil is the real deadline. The deadline is
     * checked after each sleep. With a 200 ms interval and a 500 ms window, tries run at about 0,
     * 200 and 400 ms, and the check at about 600 ms throws without a further try.
     */
    private static void sleepOnLock(IURI thingURI, long waitTime, long waitUntil) throws ClusterLockFailedException
    {
        //wait on the URI monitor until a release notifies or the check interval passes
        synchronized (thingURI)
        {
            try
            {
                // Wakes early on notifyAll from releaseLock on this same monitor object, otherwise
                // after LOCK_CHECK_TIME ms, which defaults to 200 and can be set by a system
                // property.
                thingURI.wait(LOCK_CHECK_TIME);
            }
            catch (InterruptedException e)
            {
                throw new ClusterLockFailedException(thingURI, waitTime);
            }
        }
        if (SystemWideLockUtil.getAdjustedTime() > waitUntil)
        {
            throw new ClusterLockFailedException(thingURI, waitTime);
        }
    }

    /**
     * Removes only the calling thread's entry, so it must run on the thread that acquired the lock
     * to clear that thread's reentry record.
     */
    public void removeFromTLS(IClusterLock lock)
    {
        Objects.requireNonNull(lock, "lock can not be null");
        m_currentLocks.remove(new LockKey(lock.getThingURI(), Thread.currentThread()));
    }

    @Override
    public void releaseLock(IClusterLock lock) throws PortalException
    {
        releaseLock(lock, true);
    }

    private void releaseLock(IClusterLock lock, boolean logExpired) throws PortalException
    {
        Objects.requireNonNull(lock, "lock can not be null");
        IURI thingURI = lock.getThingURI();
        // The count is decremented first. A count of 2 becomes 1 and returns early, while 1
        // becomes 0 and the lock is freed.
        lock.decEntry();

        if (lock.getEntryCount() > 0)
        {
            if (logger.isDebugEnabled()) logger.debug(String.format("Decrementing lock for thing: %s, count: %d", thingURI, lock.getEntryCount()));
            return;
        }
        
        if (logExpired && lock.isExpired())
        {
            // The new Exception is logged so the stack trace shows where the late release
            // happened.
            logger.warn(String.format("Thing lock for '%s' not released on time, by thread: '%s'", lock.getThingURI(), Thread.currentThread().getName()), new Exception());
        }

        removeFromTLS(lock);
        if (m_lightWeightLocks)
        {
            synchronized (thingURI)
            {
                // The two-argument remove deletes the entry only if it still maps to this exact
                // lock object, so a newer lock that replaced an expired one survives this release.
                m_activeLocks.remove(thingURI, lock);
            }
        }
        else
        {
            try
            {
                // Database mode requires the URI to be an IThingID; any other URI type fails the
                // cast with a ClassCastException.
                SystemWideLockUtil.unsetTaskLock(((IThingID)thingURI).getDbID());
            }
            catch (SQLException e)
            {
                throw new PortalException(e);
            }
        }
        // Runs in both modes after the lock is freed, waking waiters in this JVM that wait on this
        // object. Waiters in other processes notice only when their next poll comes round.
        synchronized (thingURI)
        {
            thingURI.notifyAll();
        }

        if (logger.isDebugEnabled()) logger.debug("Released lock for thing: " + thingURI);
    }

    private IClusterLock internalDbLockObtain(IURI thingURI, long currentDate, long expirationDate)
    {
        synchronized (thingURI)
        {
            IClusterLock currentLock = m_activeLocks.get(thingURI);

            // An expired holder is replaced without a release call. Its later release leaves the
            // new lock in place, because the remove above matches by identity.
            if (currentLock == null || currentLock.isExpired())
            {
                IClusterLock result = new ClusterLock(this, thingURI, currentDate, expirationDate);
                m_activeLocks.put(thingURI, result);
                return result;
            }
            else
            {
                // Null tells acquireLock to sleep and retry.
                return null;

            }
        }
    }

    @Deprecated
    protected void notifyReleased(IURI thingURI)
    {
        synchronized (thingURI)
        {
            thingURI.notifyAll();
        }
    }

    @Override
    public IClusterLock getLock(IURI uri)
            throws PortalException
    {
        Objects.requireNonNull(uri, "uri can not be null");

        // The calling thread's own reentrant lock takes precedence over the mode-specific lookup.
        IClusterLock lock = m_currentLocks.get(new LockKey(uri, Thread.currentThread()));
        if (lock != null) return lock;

        if (m_lightWeightLocks) return m_activeLocks.get(uri);

        try
        {
            try (ISqlWorker worker = DataManager.createWorker())
            {
                 Object[] output = SystemWideLockUtil.loadTaskLock(((IThingID)uri).getDbID());
                 // The third and fourth output values are read as the creation and expiration
                 // times. The returned object starts at count 1 and is not recorded for any
                 // thread.
                 return (output != null) ? new ClusterLock(this, uri, Atomic.getLong(output[2]), Atomic.getLong(output[3])) : null;
            }
        }
        catch (SQLException e)
        {
            throw new PortalException(e);
        }
    }

    @Deprecated
    protected IClusterLock createDbLock(ISqlWorker worker, IThingID thingURI, Date currentDate,
            Date expireDate) throws PortalException, SQLException
    {
        // Converts both dates to milliseconds and delegates.
        return createDbLockImpl(thingURI, currentDate.getTime(), expireDate.getTime());
    }

    private IClusterLock createDbLockImpl(IURI thingURI, long currentDate, long expireDate) throws PortalException, SQLException
    {
        // Every lock row is written with 0 as the owner value.
        final int lockOwnerMember = 0;
        // The database id is narrowed to an int for the procedure.
        return (SystemWideLockUtil.setTaskLock(lockOwnerMember, ((IThingID)thingURI).getDbID().intValue(), currentDate, expireDate) == 1)
                ? new ClusterLock(this, thingURI, currentDate, expireDate)
                : null;
    }

    public boolean isLightweightLocking()
    {
        return m_lightWeightLocks;
    }

    public void setLightweightLocking(boolean value)
    {
        m_lightWeightLocks = value;
    }
}
