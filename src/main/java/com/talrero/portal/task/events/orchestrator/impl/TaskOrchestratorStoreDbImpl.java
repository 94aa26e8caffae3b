/*
 * Stores task schedule entries in a database and also provides a lock service whose locks are rows
 * in a lock table. Each public store method delegates to an execute helper from
 * TaskOrchestratorStoreDb and rethrows any failure as PortalException. initialize must register
 * the stored procedures before any store or lock call, and shutdown unregisters them by name.
 * Locks are keyed by task and rule ID, and the key LOCK_KEY/LOCK_KEY acts as a global lock that
 * blocks new entry locks while valid. updateEntry, and removeEntry on request, hold an entry lock
 * around the write and release it in a finally block.
 */
package com.talrero.portal.task.events.orchestrator.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.sql.IDatabaseRuntime;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.sql.runtime.BaseDatabaseRuntime;
import com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore;
import com.talrero.portal.task.events.orchestrator.ScheduleEntry;
import com.talrero.portal.task.events.services.sql.TaskOrchestratorAllStatusChange;
import com.talrero.portal.task.events.services.sql.TaskOrchestratorAllStatusSet;
import com.talrero.portal.task.events.services.sql.TaskOrchestratorEntryAdd;
import com.talrero.portal.task.events.services.sql.TaskOrchestratorEntryAddIfMissingBase;
import com.talrero.portal.task.events.services.sql.TaskOrchestratorEntryDelete;
import com.talrero.portal.task.events.services.sql.TaskOrchestratorEntryDeleteByRuleId;
import com.talrero.portal.task.events.services.sql.TaskOrchestratorEntryDeleteMarked;
import com.talrero.portal.task.events.services.sql.TaskOrchestratorEntryLoad;
import com.talrero.portal.task.events.services.sql.TaskOrchestratorEntryLoadAll;
import com.talrero.portal.task.events.services.sql.TaskOrchestratorEntryLoadPeriod;
import com.talrero.portal.task.events.services.sql.TaskOrchestratorEntryUpdate;
import com.talrero.portal.task.events.services.sql.TaskOrchestratorGetCountForType;
import com.talrero.portal.task.events.services.sql.TaskOrchestratorGetTotalCount;
import com.talrero.portal.task.events.services.sql.TaskOrchestratorLockEntryAdd;
import com.talrero.portal.task.events.services.sql.TaskOrchestratorLockEntryDelete;
import com.talrero.portal.task.events.services.sql.TaskOrchestratorLockEntryLoad;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.slf4j.Logger;

/**
 * getLockingService returns this instance, so the store and its locks use the same database
 * helpers and procedures.
 */
public class TaskOrchestratorStoreDbImpl extends TaskOrchestratorStoreDb implements ITaskOrchestratorStore, ITaskOrchestratorStore.ILockingService
{
    private Logger logger = LoggingUtils.getLogger("TaskEventOrchestrator", this.getClass());
    
    /**
     * Passed to the batched add, update and delete helpers so large lists are sent in chunks of at
     * most this many entries.
     */
    private static final int DEFAULT_BATCH_SIZE = 200;
    
    /**
     * Used as both task ID and rule ID for the global lock row and for the placeholder schedule
     * entry that acquireLock creates.
     */
    public static final int LOCK_KEY = -1;

    public TaskOrchestratorStoreDbImpl()
    {
    }

    @Override
    public List<ScheduleEntry> getEntries(long endTime, int maxEntries) throws PortalException
    {
        // Passes 0 as the start time, so the window starts at time value zero and ends at endTime.
        return getEntries(0, endTime, maxEntries);
    }

    @Override
    public List<ScheduleEntry> getEntries(long startTime, long endTime, int maxEntries) throws PortalException
    {
        // The empty list is always replaced by the loaded result or abandoned when the load
        // throws.
        List<ScheduleEntry> list = new ArrayList<>();
        try {
            list = executeEntriesLoad(startTime, endTime, maxEntries);
            return list;
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    @Override
    public ScheduleEntry getEntry(int taskID, int ruleID) throws PortalException
    {
        try {
            return executeEntryLoad(taskID, ruleID);
        }  catch (Exception e) {
            throw new PortalException(e);
        }
    }

    @Override
    public void addEntry(ScheduleEntry entry) throws PortalException
    {
        try {
            executeEntryAdd(entry);
        } catch (Exception e) {
            throw new PortalException(e);
        }
        
    }
    
    /**
     * Not part of the interface. acquireLock calls it to make sure the placeholder schedule row
     * for the global lock exists.
     */
    public void addEntryIfMissing(ScheduleEntry entry) throws PortalException
    {
    	try {
            executeEntryAddIfMissing(entry);
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    @Override
    public void addEntries(List<ScheduleEntry> entries) throws PortalException
    {
        // A null list is a no-op. An empty list is still passed to the batch helper.
        if(entries == null) {
            return;
        }
        try {
            executeEntriesAdd(entries, DEFAULT_BATCH_SIZE);
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    @Override
    public boolean updateEntry(ScheduleEntry entry) throws PortalException
    {   
        // A null entry returns false without touching locks.
        if(entry != null) {
            // Returns null when the lock cannot be taken, for example while another holder or a
            // valid global lock exists. The update is then skipped.
            ILock entryLock = TaskOrchestratorUtil.acquireEntryLock(getLockingService(), entry, TaskChangeUpdater.STORE_LOCK_TIME);
            
            try {
                if(entryLock != null) {
                    // Returns true only when at least one row changed. The finally block still
                    // releases the lock after this return.
                    return executeEntryUpdate(entry) > 0;
                }  else {
                    logger.warn("Could not update task schedule entry " + ScheduleEntry.asString(entry) + "- could not obtain entry lock");
                }
            } catch (Exception e) {
                throw new PortalException(e);
            } finally {
                if(entryLock != null) {
                    // releaseLock deletes the row only if its stored ID still matches this lock's
                    // ID.
                    getLockingService().releaseLock(entryLock);
                }
            }
        }
        return false;
    }

    @Override
    public void updateEntries(List<ScheduleEntry> entries) throws PortalException
    {
        try {
            // Unlike updateEntry, no entry locks are taken here. The returned count can be lower
            // than the list size when some entries have no row.
            int updated = executeEntriesUpdate(entries, DEFAULT_BATCH_SIZE);
            if(logger.isTraceEnabled()) {
                logger.trace("updated " + updated + " entries out of " + entries.size());
            }
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    @Override
    public boolean removeEntry(ScheduleEntry entry, boolean acquireLock) throws PortalException
    {
        ILock entryLock = null;
        if(entry != null) {
            if(acquireLock) {
                entryLock = TaskOrchestratorUtil.acquireEntryLock(getLockingService(), entry, TaskChangeUpdater.STORE_LOCK_TIME);
            }

            try {
                // When acquireLock is false the delete runs without a lock. When it is true, the
                // delete runs only if the lock was obtained.
                if(!acquireLock || (acquireLock && entryLock != null)) {
                    return executeEntryDelete(entry) > 0;
                }  else {
                    logger.warn("Could not remove task schedule entry " + ScheduleEntry.asString(entry) + " - could not obtain entry lock");
                }
            } catch (Exception e) {
                throw new PortalException(e);
            } finally {
                if(entryLock != null) {
                    getLockingService().releaseLock(entryLock);
                }
            }
        }
        return false;
    }
    
    @Override
    public boolean removeEntry(ScheduleEntry entry) throws PortalException
    {
        // Deletes without taking an entry lock.
        return removeEntry(entry, false);
    }

    @Override
    public void removeEntries(List<ScheduleEntry> entries) throws PortalException
    {
        removeEntries(entries, false);
    }

    @Override
    public void removeEntries(List<ScheduleEntry> entries, boolean markedOnly) throws PortalException
    {
        try {
            // markedOnly is passed straight to the helper. removeEntries(List) always passes
            // false.
            executeEntriesDelete(entries, DEFAULT_BATCH_SIZE, markedOnly);
        }  catch (Exception e) {
            throw new PortalException(e);
        }
    }

    @Override
    public void removeEntriesByRuleID(int ruleID) throws PortalException
    {
        try {
            executeEntryDeleteByRuleId(ruleID);
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    @Override
	public int getScheduleCount(List<Integer> ruleIDs) throws PortalException {
    	int result = 0;
		try {
			// Counts schedule rows for the given rule IDs through the count-for-type procedure.
			result = executeGetCountForType(ruleIDs);
			return result;
		} catch (Exception e) {
			throw new PortalException(e);
		}
	}

	@Override
	public int getTotalScheduleCount() throws PortalException {
		int result = 0;
		try {
			result = executeGetTotalScheduleCount();
			return result;
		} catch (Exception e) {
			throw new PortalException(e);
		}
	}
	
	
    @Override
    public void allChangeStatus( int oldStatus,  int newStatus) throws PortalException
    {
    	try {
            // The result is the number of rows changed, and it is only logged at debug level.
            int result = executeAllStatusChange(oldStatus, newStatus);
            if (logger.isDebugEnabled()) {
                logger.debug("Changed status of " + result + " tasks from "+oldStatus+" to "+newStatus);
            }
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }
    
    @Override
    public void allSetStatus(int newStatus) throws PortalException
    {
    	try {
            int result =executeAllStatusSet(newStatus);
            if (logger.isDebugEnabled()) {
                logger.debug("Set status of " + result + " tasks to "+newStatus);
           }
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    @Override
    public ILockingService getLockingService()
    {
        return this;
    }

    @Override
    public synchronized com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore.ILock acquireLock(long validTime) throws PortalException
    {
        // The placeholder row's scheduled time is the database-adjusted current time plus
        // validTime. For example, a database time T and validTime 30000 give T+30000.
        ScheduleEntry scheduleEntry = new ScheduleEntry.Builder(LOCK_KEY, LOCK_KEY).scheduledTime(TaskOrchestratorUtil.getDbAdjustedTimeMs() + validTime).build();
        try{
            // A failed insert is only logged, because the row may already exist. The lock attempt
            // continues either way.
            addEntryIfMissing(scheduleEntry);
        } catch (Exception e) {
            logger.debug("Unable to add schedule entry with task id: " + scheduleEntry.getTaskID() + ". There might be an existing entry.");
        }
        // The global lock goes through the entry-lock path with key -1/-1. That path checks for a
        // valid global lock first, so a second global lock returns null while the first is
        // unexpired.
        return acquireEntryLock(scheduleEntry.getTaskID(), scheduleEntry.getRuleID(), validTime);
    }

    @Override
    public com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore.ILock acquireEntryLock(int taskID, int ruleID, long validTime) throws PortalException
    {
       ILock dbtLock = null;
        // This object is built only to get its lock condition string. It uses taskID in both key
        // positions, expiry 0 and an empty ID. Interning the string lets concurrent calls with
        // equal conditions share one monitor inside this JVM.
        ILock wantedLock = new DbScheduleLock(taskID, taskID, 0, "");
        
        synchronized(wantedLock.getLockCondition().intern()) {
            // entry locks are only granted while no valid global lock is held
            ILock tblLock = getLockEntry(LOCK_KEY, LOCK_KEY);
            // hasValidLock also deletes an expired global lock row as a side effect, so stale
            // global locks stop blocking entry locks here.
            if (!hasValidLock(tblLock)) {
                try {
                    // The random UUID identifies this holder. releaseLock later compares it so
                    // that only the holder of the current row can delete it.
                    dbtLock = new DbScheduleLock(taskID, ruleID, TaskOrchestratorUtil.getDbAdjustedTimeMs() + validTime, UUID.randomUUID().toString());
                    // An exception from this insert is treated as a sign that a lock row for this
                    // key may already exist, and the catch block below handles it.
                    addLockEntry(dbtLock);
                    if(logger.isDebugEnabled()) {
                        logger.debug("added entry lock " + dbtLock);
                    }
                    return dbtLock;
                } catch (Exception e) {
                    if(logger.isDebugEnabled()){
                        logger.debug("Unable to add entry db lock. There might be an existing entry lock. TaskID=" + taskID + ", ruleID=" + ruleID);
                    }
                    // Reads the existing lock for this key. If it has expired, hasValidLock
                    // deletes it and one more insert is tried. For example, a lock expiring at T-5
                    // checked at time T is removed and replaced with one expiring at T+validTime.
                    ILock currentDbLockEntry = getLockEntry(taskID, ruleID);
                    if(!hasValidLock(currentDbLockEntry)) {
                        dbtLock = new DbScheduleLock(taskID, ruleID, TaskOrchestratorUtil.getDbAdjustedTimeMs() + validTime, UUID.randomUUID().toString());
                        
                        try {
                            addLockEntry(dbtLock);
                            if(logger.isDebugEnabled()) {
                                logger.debug("added entry lock (replaced expired lock) " + dbtLock);
                            }
                            return dbtLock;
                        } catch (Exception ex) {
                            if(logger.isDebugEnabled()){
                                logger.debug("Unable to add entry db lock. Reason: " + ex.getMessage());
                            }
                            // Null means the lock was not acquired, and callers must check for it.
                            return null;
                        }
                    } else {
                        // Another holder's lock is still valid, so nothing is granted.
                        return null;
                    }
                }
            }
            // Reached only when a valid global lock exists.
            return null;
        }
    }

    /**
     * Null means no lock. A lock counts as valid up to and including its expire time because the
     * test is strict. With an expire time of 1000, a time of 1000 is still valid, while at 1001
     * the row is deleted and false is returned.
     */
    protected boolean hasValidLock(ILock lock) throws PortalException
    {
        boolean hasLock = true;
        if(lock == null){
            hasLock = false;
        } else if(TaskOrchestratorUtil.getDbAdjustedTimeMs() > lock.getExpireTime()) {
            removeLockEntry(lock);
            hasLock = false;
        }
        return hasLock;
    }

    protected void addLockEntry(ILock entry) throws PortalException
    {
        try {
            // Synchronizes on the interned condition string, so inserts for the same key from this
            // JVM run one at a time.
            String entryIdentifier = entry.getLockCondition().intern();
            synchronized (entryIdentifier) {
                logger.debug("addLockEntry sync on " + entryIdentifier);
                executeLockEntryAdd(entry);
            }
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    protected ILock getLockEntry(int taskID, int ruleID) throws PortalException
    {
        try {
            return executeLockEntryLoad(taskID, ruleID);
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    protected boolean removeLockEntry(ILock entry) throws PortalException
    {
        boolean result = false; 
        try {
            // True when at least one lock row was deleted.
            result = executeLockEntryDelete(entry) > 0;
            return result;
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    @Override
    public synchronized void releaseLock(ILock lock) throws PortalException
    {
        // A null lock is ignored, so callers may pass the possibly null result of an acquire call.
        if(lock == null){
            return;
        } else {
            ILock currentDbLockEntry = null;
            // Reads the row by task and rule ID so its current ID can be compared with the
            // caller's.
            currentDbLockEntry = getLockEntry(lock.getTaskID(), lock.getRuleID());
            if(currentDbLockEntry != null) {
                if(lock.getID().equals(currentDbLockEntry.getID())) {
                    removeLockEntry(currentDbLockEntry);
                    logger.debug("released entry lock " + lock);
                } else {
                    logger.warn("Release lock called with different lock ID, ignoring [" + lock.toString());
                }
            } else {
                logger.warn("No lock found in DB for lock " + lock.toString());
            }
        }
   }

    @Override
    public void initialize(Properties properties)
    {
    	logger.debug("Start register stored procedures.");
        // The runtime type string picks the database-specific add-if-missing procedure. Any type
        // other than db2, oracle or mysql gets the base version.
        BaseDatabaseRuntime baseDbRuntime = (BaseDatabaseRuntime) DataManager.getDatabaseRuntime();
        String dbRuntimeType = baseDbRuntime.getRuntimeType();
        switch (dbRuntimeType) {
	    case "db2":
	    	baseDbRuntime.registerStoredProcedure(new com.talrero.portal.task.events.services.sql.db2.TaskOrchestratorEntryAddIfMissing());
	    	break;
	    case "oracle":
	    	baseDbRuntime.registerStoredProcedure(new com.talrero.portal.task.events.services.sql.oracle.TaskOrchestratorEntryAddIfMissing());
	    	break;
	    case "mysql":
	    	baseDbRuntime.registerStoredProcedure(new com.talrero.portal.task.events.services.sql.mysql.TaskOrchestratorEntryAddIfMissing());
	    	break;
	    default:
	    	baseDbRuntime.registerStoredProcedure(new TaskOrchestratorEntryAddIfMissingBase());
        }
        // The remaining procedures are the same for every database type, and the execute helpers
        // rely on all of them being registered.
        baseDbRuntime.registerStoredProcedure(new TaskOrchestratorEntryAdd());
        baseDbRuntime.registerStoredProcedure(new TaskOrchestratorEntryDelete());
        baseDbRuntime.registerStoredProcedure(new TaskOrchestratorEntryDeleteMarked());
        baseDbRuntime.registerStoredProcedure(new TaskOrchestratorEntryDeleteByRuleId());
        baseDbRuntime.registerStoredProcedure(new TaskOrchestratorEntryLoad());
        baseDbRuntime.registerStoredProcedure(new TaskOrchestratorEntryLoadAll());
        baseDbRuntime.registerStoredProcedure(new TaskOrchestratorEntryLoadPeriod());
        baseDbRuntime.registerStoredProcedure(new TaskOrchestratorEntryUpdate());
        baseDbRuntime.registerStoredProcedure(new TaskOrchestratorLockEntryAdd());
        baseDbRuntime.registerStoredProcedure(new TaskOrchestratorLockEntryDelete());
        baseDbRuntime.registerStoredProcedure(new TaskOrchestratorLockEntryLoad());
        baseDbRuntime.registerStoredProcedure(new TaskOrchestratorGetTotalCount());
        baseDbRuntime.registerStoredProcedure(new TaskOrchestratorGetCountForType());
        baseDbRuntime.registerStoredProcedure(new TaskOrchestratorAllStatusChange());
        baseDbRuntime.registerStoredProcedure(new TaskOrchestratorAllStatusSet());
    }

    @Override
    public void shutdown()
    {
    	IDatabaseRuntime databaseRuntime = DataManager.getDatabaseRuntime();
    	// Unregistration runs only when the runtime is a BaseDatabaseRuntime. Otherwise shutdown
    	// does nothing.
    	if(databaseRuntime instanceof BaseDatabaseRuntime) {
    		logger.debug("Start unregister stored procedures.");
    		BaseDatabaseRuntime baseDbRuntime = (BaseDatabaseRuntime) databaseRuntime;
	    	// The add-if-missing procedure is looked up under the base class's procedure name.
	    	List<String> asList = Arrays.asList(
	    			TaskOrchestratorEntryAdd.getStoredProcedureName(),
	    			TaskOrchestratorEntryAddIfMissingBase.getStoredProcedureName(),
		            TaskOrchestratorEntryDelete.getStoredProcedureName(),
		            TaskOrchestratorEntryDeleteMarked.getStoredProcedureName(),
		            TaskOrchestratorEntryDeleteByRuleId.getStoredProcedureName(),
		            TaskOrchestratorEntryLoad.getStoredProcedureName(),
		            TaskOrchestratorEntryLoadAll.getStoredProcedureName(),
		            TaskOrchestratorEntryLoadPeriod.getStoredProcedureName(),
		            TaskOrchestratorEntryUpdate.getStoredProcedureName(),
		            TaskOrchestratorLockEntryAdd.getStoredProcedureName(),
		            TaskOrchestratorLockEntryDelete.getStoredProcedureName(),
		            TaskOrchestratorLockEntryLoad.getStoredProcedureName(),
		            TaskOrchestratorGetTotalCount.getStoredProcedureName(),
		            TaskOrchestratorGetCountForType.getStoredProcedureName(),
		            TaskOrchestratorAllStatusChange.getStoredProcedureName(),
		            TaskOrchestratorAllStatusSet.getStoredProcedureName());
	    	for (String procName : asList) {
				IStoredProcedure storedProcedure = baseDbRuntime.getStoredProcedure(procName);
				// Names with no registered procedure are skipped, so calling shutdown before
				// initialize, or twice, does not call unregister for them.
				if(storedProcedure != null) {
					baseDbRuntime.unregisterStoredProcedure(storedProcedure);
				}
	    	}
    	}

    }

    /**
     * This store takes no configuration: validation accepts anything and both getConfigParams
     * variants return an empty map.
     */
    @Override
    public void validateConfigParams(Properties props) throws PortalException
    {
    }

    @Override
    public Map<String, String> getConfigParams()
    {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, String> getConfigParams(Properties props)
    {
        return Collections.emptyMap();
    }

}
