/*
 * An in-memory store that keeps schedule entries in a HashMap keyed by "taskID:ruleID", so it
 * holds one entry per task and rule and adding again replaces that entry. It is also its own
 * locking service: every lock request returns a new DummyLock and release does nothing, so a
 * caller that checks for a null lock always proceeds. Entries are held by reference, so
 * allChangeStatus and allSetStatus alter the same objects callers hold. initialize, shutdown and
 * the configuration methods carry no behaviour.
 */
package com.talrero.portal.task.events.orchestrator.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore;
import com.talrero.portal.task.events.orchestrator.ScheduleEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DummyTaskOrchestratorStore implements ITaskOrchestratorStore,
        ITaskOrchestratorStore.ILockingService {

    private Map<String, ScheduleEntry> map = new HashMap<String, ScheduleEntry>();

    private static String make_key(int taskID, int ruleID) {
        // Example: task 12 with rule 3 gives the key "12:3".
        return "" + taskID + ":" + ruleID;

    }
    private static String make_key(ScheduleEntry e) {
        return make_key(e.getTaskID(), e.getRuleID());
    }

    @Override
    public List<ScheduleEntry> getEntries(long timeWindow, int maxEntries)
            throws PortalException {
        // With a start of 0 and an exclusive lower bound, entries timed at 0 or earlier are not
        // returned.
        return getEntries(0, timeWindow, maxEntries);
    }

    @Override
    public List<ScheduleEntry> getEntries(long startTime, long endTime,
            int maxEntries) throws PortalException {
        List<ScheduleEntry> list = new ArrayList<ScheduleEntry>();
        for (ScheduleEntry e : map.values()) {
            // Entries with status 2 are never returned, whatever their time.
            if (e.getStatus() == 2) {
                continue;
            }
            // Both bounds are exclusive: with a start of 100 and an end of 200, times 100 and 200
            // are left out and 150 is included.
            if (e.getScheduledTime() > startTime && e.getScheduledTime() < endTime) {
                list.add(e);
            }
        }
        return list;
    }

    @Override
    public ScheduleEntry getEntry(int taskID, int ruleID)
            throws PortalException {
        return map.get(make_key(taskID, ruleID));
    }

    @Override
    public void addEntry(ScheduleEntry entry) throws PortalException {
        map.put(make_key(entry), entry);
    }

    @Override
    public void addEntries(List<ScheduleEntry> entries) throws PortalException {
        if (entries == null) {
            return;
        }
        for (ScheduleEntry e : entries) {
            map.put(make_key(e), e);
        }

    }

    @Override
    public boolean updateEntry(ScheduleEntry entry) throws PortalException {
        // Only an entry already stored for the same task and rule is replaced; otherwise nothing
        // is written and false is returned.
        ScheduleEntry e = getEntry(entry.getTaskID(), entry.getRuleID());
        if (e == null) {
            return false;
        }

        addEntry(entry);
        return true;
    }

    @Override
    public void updateEntries(List<ScheduleEntry> entries)
            throws PortalException {
        for (ScheduleEntry e : entries) {
            updateEntry(e);
        }
    }

    @Override
    public boolean removeEntry(ScheduleEntry entry) throws PortalException {
        return _removeEntry(entry, false);
    }        

    @Override
    public boolean removeEntry(ScheduleEntry entry, boolean acquireLock)
            throws PortalException {
        // The flag is ignored: every entry is removed unconditionally.
        return removeEntry(entry);
    }
            
    /**
     * With markedOnly, an entry is removed only when its status is above 1: status 2 is deleted
     * and true returned, while status 0 or 1 stays and false is returned. Without the flag, any
     * stored entry is deleted. A key that is not present gives false either way.
     */
    protected boolean _removeEntry(ScheduleEntry entry, boolean markedOnly)
    {
        String key = make_key(entry);
        if (!map.containsKey(key)) {
            return false;
        } else {
            ScheduleEntry e = map.get(key);
            if (markedOnly) {
                if (e == null || e.getStatus() <= 1) {
                    return false;
                } else {
                    map.remove(key);
                }
            }
            else
            {
                map.remove(key);
            }
            return true;
        }
    }
    

    @Override
    public void removeEntries(List<ScheduleEntry> entries)
            throws PortalException {
        removeEntries(entries, false);
    }

    @Override
    public void removeEntries(List<ScheduleEntry> entries, boolean markedOnly)
            throws PortalException {
        for (ScheduleEntry e : entries) {
            _removeEntry(e, markedOnly);
        }
    }

    @Override
    public void removeEntriesByRuleID(int ruleID) throws PortalException {
        // Matches are collected first and removed afterwards, because removing from the map while
        // iterating its values would throw ConcurrentModificationException.
        List<ScheduleEntry> toRemove = new ArrayList<ScheduleEntry>();
        for (ScheduleEntry e : map.values()) {
            if (e.getRuleID() == ruleID) {
                toRemove.add(e);
            }
        }
        removeEntries(toRemove);
    }

    @Override
    public int getScheduleCount(List<Integer> ruleIDs) throws PortalException {

        int result = 0;
        // Example: ruleIDs [3, 5] with entries 1:3, 2:3 and 1:4 counts 2; contains compares
        // against the boxed rule id.
        for (Map.Entry<String, ScheduleEntry> each : map.entrySet()) {
            if (ruleIDs.contains(each.getValue().getRuleID()))
                result++;
        }

        return result;

    }

    @Override
    public int getTotalScheduleCount() throws PortalException {
        return map.size();
    }

    @Override
    public ILockingService getLockingService() {
        // The store serves as its own locking service, so lock calls end up in the methods below.
        return this;
    }

    // ILockingService

    private static class DummyLock implements ITaskOrchestratorStore.ILock {
        private int taskID;
        private int ruleID;
        private long expired;

        public DummyLock(int taskID, int ruleID, long expired) {
            this.taskID = taskID;
            this.ruleID = ruleID;
            this.expired = expired;
        }

        @Override
        public int getTaskID() {
            return 0;
        }

        @Override
        public int getRuleID() {
            return 0;
        }

        @Override
        public long getExpireTime() {
            return 0;
        }

        @Override
        public boolean isExpired() {
            return false;
        }

        @Override
        public String getID() {
            return "";
        }
    }

    @Override
    public ILock acquireLock(long validTime) {
        // Each call creates a new lock and none is ever refused, so several holders of a lock can
        // exist at once.
        return new DummyLock(-1, -1, validTime);
    }

    @Override
    public void releaseLock(ILock lock) throws PortalException {

    }

    @Override
    public void initialize(Properties props) {

    }

    @Override
    public void shutdown() {

    }

    @Override
    public ILock acquireEntryLock(int taskID, int ruleID, long validTime)
            throws PortalException {
        
        return new DummyLock(taskID, ruleID, validTime);
    }

    @Override
    public Map<String, String> getConfigParams() {
        return Collections.<String,String>emptyMap();
    }

    @Override
    public Map<String, String> getConfigParams(Properties props) {
        return Collections.<String,String> emptyMap();
    }

    @Override
    public void validateConfigParams(Properties props) throws PortalException {
        // do nothing, there can be no invalid values
        
    }

    @Override
    public void allChangeStatus(int oldStatus, int newStatus)
            throws PortalException {

        // The status is changed on the stored objects themselves, so anyone holding one of them
        // sees the new value.
        for (ScheduleEntry e : map.values()) {
            if (e.getStatus() == oldStatus) {
                e.setStatus(newStatus);
            }            
        }
    }

    @Override
    public void allSetStatus(int newStatus) throws PortalException {
        for (ScheduleEntry e : map.values()) {
            e.setStatus(newStatus);
        }        
    }
}
