package com.talrero.portal.system.lock;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * A generic Locking Service.
 */
public interface IClusterLockingService {

    String LOCKING_SERVICE_NAME = "clusterLockingService";

    /**
     * Read once when the interface is loaded, in milliseconds; defaults to 5 minutes, 300000 ms. A
     * non-numeric property value throws NumberFormatException during loading.
     */
    int LOCK_MAX_WAIT_TIME = Optional
        .ofNullable(System.getProperty("com.talrero.task.lock.max.wait.time"))
        .map(Integer::parseInt).orElse((int) TimeUnit.MINUTES.toMillis(5));

    /**
     * Defaults to the wait time, so without either property a lock is held up to 300000 ms.
     * Changing the property after loading has no effect.
     */
    int LOCK_MAX_TIME = Optional
        .ofNullable(System.getProperty("com.talrero.task.lock.max.time"))
        .map(Integer::parseInt).orElse(LOCK_MAX_WAIT_TIME);

    /**
     * @deprecated Use {@link IClusterLockingService#LOCK_MAX_WAIT_TIME} instead of this constant value.
     */
    @Deprecated
    int TASK_LOCK_MAX_WAIT_TIME = LOCK_MAX_WAIT_TIME;

    /**
     * @deprecated Use {@link IClusterLockingService#LOCK_MAX_TIME} instead of this constant value.
     */
    @Deprecated
    int TASK_LOCK_MAX_TIME = LOCK_MAX_TIME;

    /**
     * Obtain a named lock.
     * @param thingURI
     *          the URI of the entity to be locked.
     * @param waitTime
     *          how long to wait.
     * @param lockTime
     *          how long the acquired lock is held.
     * @return 
     *          a valid lock or null.
     * 
     * @throws PortalException
     *          in case of error.
     */
    IClusterLock acquireLock(final IURI thingURI, final long waitTime, final long lockTime) throws PortalException;

    /**
     * Obtain a named lock.
     *
     * @param thingURI
     *          URI of the entity to lock.
     * @param waitTime
     *          how long to wait.
     * @param lockTime
     *          how long the acquired lock is held.
     * @param lightweight
     *          whether to use a light-weight lock or not.
     *
     * @return a valid lock or null.
     * @throws PortalException
     *             in case of error.
     * @deprecated use {@link #acquireLock(IURI, long, long)}.
     */
    @Deprecated
    IClusterLock acquireLock(final IURI thingURI, long waitTime, long lockTime, boolean lightweight) throws PortalException;

    /**
     * Remove the lock from the Thread Local Storage to enable the thread
     * to obtain other locks.
     * @param lock
     *              the lock.
     */
    void removeFromTLS(IClusterLock lock);

    /**
     * 
     * Release a previously obtained lock.
     * 
     * @param lock
     *          the lock that was obtained previously.
     * 
     * @exception PortalException
     *              in case of error.
     */
    void releaseLock(
        IClusterLock lock) throws
        PortalException;
    

    /**
     * 
     * Get the IClusterLock for an entity.
     * @param thingURI
     *          the URI of the entity to lock.
     * @return 
     *          the lock of the entity.
     */
    IClusterLock getLock(
        IURI thingURI) throws
        PortalException;

    /**
     * Whether the default mechanism to acquire locks is lightweight or not.
     */
    boolean isLightweightLocking();

    /**
     * Change the mechanism used to acquire locks.
     */
    void setLightweightLocking(boolean lightweightLocking);
}
