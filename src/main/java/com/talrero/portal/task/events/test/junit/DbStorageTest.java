package com.talrero.portal.task.events.test.junit;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore;
import com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore.ILock;
import com.talrero.portal.task.events.orchestrator.ScheduleEntry;
import com.talrero.portal.task.events.orchestrator.impl.TaskOrchestratorStoreDbImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Exercises the database-backed schedule store directly. Every entry created here uses one of the
 * three rule IDs below, so cleanup by rule ID removes all test data without touching other rows.
 */
public class DbStorageTest {

    /**
     * Rule IDs are kept high so they are unlikely to collide with rules already in the store;
     * cleanupTestTasks deletes everything under these IDs.
     */
    private static final int RULE_ID_1 = 300000;
    private static final int RULE_ID_2 = 300001;
    private static final int RULE_ID_3 = 300002;
    /**
     * Filled once in the static block and used both for counting and for cleanup, so a new test
     * rule ID must be added here or its rows will survive between tests.
     */
    private static List<Integer> RULE_IDS = new ArrayList<Integer>();

    ITaskOrchestratorStore dbStore;
    IContext adminContext;

    static {
        RULE_IDS.add(RULE_ID_1);
        RULE_IDS.add(RULE_ID_2);
        RULE_IDS.add(RULE_ID_3);
    }

    /**
     * Cleanup runs before each test as well as after, so rows left by an aborted earlier run
     * cannot skew the counts asserted below.
     */
    @Before
    public void setUp() throws PortalException {
        dbStore = new TaskOrchestratorStoreDbImpl();
        cleanupTestTasks();
    }

    @After
    public void tearDown() throws PortalException {
        cleanupTestTasks();
    }

    @Test
    public void testAddEntry() throws Exception{
        dbStore.addEntry(createNewEntry(100, RULE_ID_1));
        dbStore.addEntry(createNewEntry(200, RULE_ID_2));
        dbStore.addEntry(createNewEntry(300, RULE_ID_3));
        assertEquals(3, dbStore.getScheduleCount(RULE_IDS));
        // A second entry under RULE_ID_2 with a different task ID adds a row rather than replacing
        // one, so the count for that rule becomes 2.
        dbStore.addEntry(createNewEntry(400, RULE_ID_2));
        assertEquals(2, dbStore.getScheduleCount(Arrays.asList(RULE_ID_2)));
    }

    @Test
    public void testUpdateEntry() throws Exception {
        dbStore.addEntry(createNewEntry(100, RULE_ID_1));
        ScheduleEntry initialEntry = dbStore.getEntry(100, RULE_ID_1);
        assertNotNull(initialEntry);
        // A freshly added entry is expected to carry status 1 because createNewEntry never sets a
        // status.
        assertEquals(ScheduleEntry.STATUS_FREE, initialEntry.getStatus());
        initialEntry.setScheduledTime(getNextTime());
        initialEntry.setStatus(ScheduleEntry.STATUS_LOCKED);
        // successful update operation
        boolean result = dbStore.updateEntry(initialEntry);
        assertTrue(result);
        ScheduleEntry updatedEntry = dbStore.getEntry(100, RULE_ID_1);
        assertEquals(initialEntry.getTaskID(), updatedEntry.getTaskID());
        assertEquals(initialEntry.getRuleID(), updatedEntry.getRuleID());
        assertEquals(initialEntry.getScheduledTime(), updatedEntry.getScheduledTime());
        assertEquals(initialEntry.getStatus(), updatedEntry.getStatus());
        // updating with a non existing entry must return false;
        result = dbStore.updateEntry(createNewEntry(100000, -1000));
        assertFalse(result);
        result = dbStore.updateEntry(null);
        assertFalse(result);
    }
    
    @Test
    public void testUpdateEntries() throws Exception {
        // do not fail when passing null as argument
        try {
            dbStore.updateEntries(null);
        } catch (Exception ex){
            fail("Failed updateEntries with null argument");
        }
        // do not fail when passing an empty list 
        try {
            dbStore.updateEntries(new ArrayList<ScheduleEntry>());
        } catch (Exception ex){
            fail("Failed updateEntries with empty list");
        }
        List<ScheduleEntry> input = new ArrayList<ScheduleEntry>();
        input.add(createNewEntry(7000, RULE_ID_3));
        input.add(createNewEntry(7001, RULE_ID_3));
        input.add(createNewEntry(7002, RULE_ID_3));
        dbStore.addEntries(input);
        assertEquals(3, dbStore.getScheduleCount(Arrays.asList(RULE_ID_3)));
        Map<Integer, Long> newTimes = new LinkedHashMap<Integer, Long>();
        for (ScheduleEntry each : input) {
            // Each time is shifted by 1001 ms so the stored value visibly differs from the one
            // written by addEntries; the map keeps the expected values because the entries
            // themselves are mutated.
            long newTime = each.getScheduledTime() + 1001;
            newTimes.put(each.getTaskID(), newTime);
            each.setScheduledTime(newTime);
        }
        dbStore.updateEntries(input);
        for (ScheduleEntry each : input) {
            ScheduleEntry result = dbStore.getEntry(each.getTaskID(), each.getRuleID());
            assertNotNull(result);
            assertEquals(newTimes.get(each.getTaskID()), Long.valueOf(result.getScheduledTime()));
        }
    }

    @Test
    public void testRemoveEntry() throws Exception {
        dbStore.addEntry(createNewEntry(100, RULE_ID_1));
        ScheduleEntry entry = dbStore.getEntry(100, RULE_ID_1);
        assertNotNull(entry);
        boolean result = dbStore.removeEntry(entry);
        assertTrue(result);
        entry = dbStore.getEntry(100, RULE_ID_1);
        assertNull(entry);
        // attempting to remove a non existing entry reuturns false
        result = dbStore.removeEntry(createNewEntry(10000, 70000));
        assertFalse(result);
        // attempting to remove null entry returns false
        result = dbStore.removeEntry(null);
        assertFalse(result);
    }

    @Test
    public void testAddEntires() throws Exception {
        // do not fail when passing null as argument
        try {
            dbStore.addEntries(null);
        } catch (Exception ex){
            fail("Failed addEntries with null argument");
        }
        // do not fail when passing an empty list 
        try {
            dbStore.addEntries(new ArrayList<ScheduleEntry>());
        } catch (Exception ex){
            fail("Failed addEntries with empty list");
        }
        List<ScheduleEntry> input = new ArrayList<ScheduleEntry>();
        input.add(createNewEntry(5000, RULE_ID_1));
        input.add(createNewEntry(5001, RULE_ID_1));
        input.add(createNewEntry(5002, RULE_ID_1));
        dbStore.addEntries(input);
        for (ScheduleEntry each : input) {
            assertNotNull(dbStore.getEntry(each.getTaskID(), each.getRuleID()));
        }
    }

    @Test
    public void testRemoveEntries() throws Exception {
        // do not fail when passing null as argument
        try {
            dbStore.removeEntries(null);
        } catch (Exception ex){
            fail("Failed removeEntries with null argument");
        }
        // do not fail when passing an empty list 
        try {
            dbStore.removeEntries(new ArrayList<ScheduleEntry>());
        } catch (Exception ex){
            fail("Failed removeEntries with empty list");
        }
        List<ScheduleEntry> input = new ArrayList<ScheduleEntry>();
        input.add(createNewEntry(6000, RULE_ID_2));
        input.add(createNewEntry(6001, RULE_ID_2));
        input.add(createNewEntry(6002, RULE_ID_2));
        dbStore.addEntries(input);
        assertEquals(3, dbStore.getScheduleCount(Arrays.asList(RULE_ID_2)));
        dbStore.removeEntries(input);
        assertEquals(0, dbStore.getScheduleCount(Arrays.asList(RULE_ID_2)));
    }
    

    @Test
    public void testScheduleCount() throws Exception {
        // The total spans every rule in the store, so the test compares against a starting count
        // rather than an absolute number.
        int initialCount = dbStore.getTotalScheduleCount();
        List<ScheduleEntry> input = new ArrayList<ScheduleEntry>();
        input.add(createNewEntry(8000, RULE_ID_1));
        // Task 8000 appears under two rules, so entries are keyed by task and rule together: the
        // total rises by 3, not 2.
        input.add(createNewEntry(8000, RULE_ID_2));
        input.add(createNewEntry(8001, RULE_ID_2));
        dbStore.addEntries(input);
        assertEquals(initialCount + 3, dbStore.getTotalScheduleCount());
        assertEquals(1, dbStore.getScheduleCount(Arrays.asList(RULE_ID_1)));
        assertEquals(2, dbStore.getScheduleCount(Arrays.asList(RULE_ID_2)));
    }
    
    @Test
    public void testEntryLock() throws Exception {
        int LOCK_TIME = 2000;
        // try to acquire a non existing entry
        assertNull(dbStore.getLockingService().acquireEntryLock(0, 0, 100));
        // lock an existing entry ans try to acquire an additional lock
        // on the same entry
        dbStore.addEntry(createNewEntry(8500, RULE_ID_1));
        ILock lock = safeAcquireLock(8500, RULE_ID_1, LOCK_TIME);
        assertNotNull(lock);
        assertFalse(lock.isExpired()); 
        // While a live entry lock is held, a second request for the same entry must return null
        // instead of blocking.
        ILock additionalLock = dbStore.getLockingService().acquireEntryLock(8500, RULE_ID_1, LOCK_TIME);
        assertNull(additionalLock);
        // release the acquired lock
        dbStore.getLockingService().releaseLock(lock);
        // re-acquire the lock
        lock = safeAcquireLock(8500, RULE_ID_1, LOCK_TIME);
        assertNotNull(lock);
        // try to lock the entry again
        additionalLock = dbStore.getLockingService().acquireEntryLock(8500, RULE_ID_1, LOCK_TIME);
        assertNull(additionalLock);
        // give the lock time to expire
        Thread.sleep(2000);
        // reacquire the lock for expired lock
        lock = safeAcquireLock(8500, RULE_ID_1, LOCK_TIME);
        assertNotNull(lock);
        // release lock again
        dbStore.getLockingService().releaseLock(lock);
        // do not fail when releasing a null lock
        try {
            dbStore.getLockingService().releaseLock(null);
        } catch (Exception ex) {
            fail("Release lock failed for null argument");
        }
    }

    @Test
    public void testGlobalLock() throws Exception {
        int LOCK_TIME = 2000;
        dbStore.addEntry(createNewEntry(8500, RULE_ID_3));
        ILock lock = null; 
        // aquire a global lock
        lock = safeAcquireLock(LOCK_TIME);
        assertNotNull(lock);
        // try to acquire a second global lock
        ILock additionalLock = dbStore.getLockingService().acquireLock(LOCK_TIME);
        assertNull(additionalLock);
        // try to acquire a local lock
        additionalLock = dbStore.getLockingService().acquireEntryLock(8500, RULE_ID_3, LOCK_TIME);
        assertNull(additionalLock);
        // release the global lock
        dbStore.getLockingService().releaseLock(lock);
        lock = safeAcquireLock(LOCK_TIME);
        assertNotNull(lock);
        // give the lock a chacne to expire
        Thread.sleep(LOCK_TIME); //sleep LOCK_TIME
        // try to lock a lock on a row
        ILock entryLock = safeAcquireLock(8500, RULE_ID_3, LOCK_TIME);
        assertNotNull(entryLock);
        // try to lock the global lock again
        lock = safeAcquireLock(LOCK_TIME);
        assertNotNull(lock);
        // cleanup
        dbStore.getLockingService().releaseLock(entryLock);
        dbStore.getLockingService().releaseLock(lock);
    }

    /**
     * A task ID of -1 selects the global lock in the overload below, so -1 cannot be used as a
     * real task ID there.
     */
    private ILock safeAcquireLock(long lockTime) throws Exception {
        return safeAcquireLock(-1, -1, lockTime);
    }

    private ILock safeAcquireLock(int taskID, int ruleID, long lockTime) throws Exception {
        // in theory we should get the lock in first try, this method is to
        // avoid race conditions or borderline timing cases and to make sure we have a working lock
        ILock result = null;
        // Retries for at most six lock periods, sleeping one period between attempts; with 2000 ms
        // that is up to six attempts over about 12 s. Null is returned if every attempt fails.
        long wallTime = 6 * lockTime;
        while (wallTime > 0) {
            if (taskID == -1) {
                result = dbStore.getLockingService().acquireLock(lockTime);
            } else {
                result = dbStore.getLockingService().acquireEntryLock(taskID, ruleID, lockTime);
            }
            if (result != null) {
                break;
            } else {
                Thread.sleep(lockTime);
                wallTime -= lockTime;
            }
        }
        return result;
    }

    @Test
    public void testConfigParams() throws Exception {
        // the default db store implementation do not support config params
        // so the returned collections must be empty.
        Map<String, String> params = dbStore.getConfigParams();
        assertNotNull(params);
        assertTrue(params.isEmpty());
        // A null Properties argument must still yield a non-null map; emptiness is only asserted
        // for the other two calls.
        params = dbStore.getConfigParams(null);
        assertNotNull(params);
        Properties props = new Properties();
        props.put("prop1", "value1");
        params = dbStore.getConfigParams(props);
        assertNotNull(params);
        assertTrue(params.isEmpty());
    }

    private void cleanupTestTasks() throws PortalException{
        for (Integer each : RULE_IDS) {
            dbStore.removeEntriesByRuleID(each);
        }
    }

    /**
     * The scheduled time is 24 hours ahead so entries stay pending while the test runs, and adding
     * 1001 ms in testUpdateEntries keeps them in the future.
     */
    private ScheduleEntry createNewEntry(int taskID, int ruleID) {
        return new ScheduleEntry.Builder(taskID, ruleID)
                                .scheduledTime(getNextTime()).build();
    }

    private static final long getNextTime() {
        Calendar cal = Calendar.getInstance();
        // next time is 24 hours from now
        cal.add(Calendar.HOUR, 24);
        return cal.getTimeInMillis();
    }
}
