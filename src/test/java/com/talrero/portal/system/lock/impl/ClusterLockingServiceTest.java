/*
 * Tests cluster locks held as rows of T_TASK_LOCK, which ClusterLockingService acquires and
 * SystemWideLockUtil reads or sets directly. Every test uses one fixed id, and cleanup removes its
 * row after each test so a failed test leaves no lock behind. Contention is tried from another
 * thread with a fresh service, because a second acquire from the same service and thread returns
 * the same lock object.
 */
package com.talrero.portal.system.lock.impl;

import static org.junit.Assert.*;

import com.talrero.portal.service.meta2.impl.MetaContext;
import com.talrero.portal.service.meta2.thing.impl.ThingID;
import com.talrero.portal.service.sql.core.TestDatabase;
import com.talrero.portal.system.lock.ClusterLockFailedException;
import com.talrero.portal.system.lock.IClusterLock;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Cluster-wide locks kept in T_TASK_LOCK of the portal database. */
public class ClusterLockingServiceTest
{
    private static final int ID = 2100000001;
    private final ClusterLockingService service = new ClusterLockingService();

    @BeforeClass
    public static void connect() throws Exception
    {
        TestDatabase.connect();
    }

    @After
    public void cleanup() throws Exception
    {
        SystemWideLockUtil.unsetTaskLock(ID);
    }

    private static ThingID thing()
    {
        return new ThingID(new MetaContext(), ID, 0, 0);
    }

    /**
     * Acquires on a common-pool thread with a new service and the given wait, and unwraps any
     * failure so callers can catch the service's own exception type.
     */
    private static IClusterLock acquireInOtherThread(long wait) throws Exception
    {
        try {
            return CompletableFuture.supplyAsync(() -> {
                try {
                    return new ClusterLockingService().acquireLock(thing(), 60000, wait);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).get();
        } catch (ExecutionException e) {
            // Two levels: ExecutionException wraps the RuntimeException thrown in the lambda,
            // which in turn wraps the checked exception from acquireLock.
            throw (Exception) e.getCause().getCause();
        }
    }

    @Test
    public void lockIsStoredAndBlocksOthersUntilReleased() throws Exception
    {
        IClusterLock lock = service.acquireLock(thing(), 60000, 1000);
        Object[] row = SystemWideLockUtil.loadTaskLock(ID);
        assertNotNull(row);
        // The row's first column holds the lock id.
        assertEquals(ID, ((Number) row[0]).intValue());
        try {
            acquireInOtherThread(300);
            fail("a held lock must not be given to another thread");
        } catch (ClusterLockFailedException expected) {
        }
        service.releaseLock(lock);
        assertNull(SystemWideLockUtil.loadTaskLock(ID));
        // Once the lock is released, another thread can take it, and it is released again at once
        // so the row is gone for cleanup.
        service.releaseLock(acquireInOtherThread(300));
    }

    @Test
    public void nestedAcquireKeepsLockUntilLastRelease() throws Exception
    {
        IClusterLock first = service.acquireLock(thing(), 60000, 1000);
        IClusterLock second = service.acquireLock(thing(), 60000, 1000);
        assertSame(first, second);
        service.releaseLock(second);
        // Releasing the inner acquire must keep the row, and only the outermost release deletes
        // it.
        assertNotNull(SystemWideLockUtil.loadTaskLock(ID));
        service.releaseLock(first);
        assertNull(SystemWideLockUtil.loadTaskLock(ID));
    }

    @Test
    public void expiredLockOfAnotherHolderIsTakenOver() throws Exception
    {
        // Plants a row directly with time values far in the past, and acquire is expected to take
        // it over and store a time after now in column 3.
        assertEquals(1, SystemWideLockUtil.setTaskLock(5, ID, 1000L, 2000L));
        IClusterLock lock = service.acquireLock(thing(), 60000, 1000);
        Object[] row = SystemWideLockUtil.loadTaskLock(ID);
        assertTrue(((Number) row[3]).longValue() > System.currentTimeMillis());
        service.releaseLock(lock);
    }

    @Test
    public void secondSetOfSameTaskLockIsRefused() throws Exception
    {
        assertEquals(1, SystemWideLockUtil.setTaskLock(0, ID, 1L, 2L));
        // The test expects setTaskLock to report 1 for a new row and 0 when the id already has a
        // lock.
        assertEquals(0, SystemWideLockUtil.setTaskLock(0, ID, 1L, 2L));
        assertEquals(1, SystemWideLockUtil.unsetTaskLock(ID));
    }
}
