/*
 * Reads and writes orchestrator schedule entries and lock entries through stored procedures, with
 * each call opening its own worker from DataManager. The batch methods split a list with
 * TaskOrchestratorUtil.divideList and run each chunk in one transaction, which commits after every
 * call in the chunk or rolls back when one fails. The per-chunk counts are summed into the result.
 * Batch deletes also take the global lock from the subclass's locking service around each chunk.
 * Every catch block passes the error to throwException, so callers only see SQLException,
 * DeadlockException or ServerBusyException.
 */
package com.talrero.portal.task.events.orchestrator.impl;

import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore;
import com.talrero.portal.task.events.orchestrator.ScheduleEntry;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class for supporting TaskOrchestratorStore's interface with database
 * Contains methods that do the actual interfacing with the database.
 * Uses DataManager to access the database.
 */
abstract class TaskOrchestratorStoreDb {

	/**
	 * One static logger is shared by all instances; the trace calls below are guarded with
	 * isTraceEnabled so their message strings are only built when tracing is on.
	 */
	private static Logger logger = LoggerFactory.getLogger(TaskOrchestratorStoreDb.class);

    //------------------------Orchestrator DB abstract members

    public abstract ITaskOrchestratorStore.ILockingService getLockingService();

    //------------------------Orchestrator DB methods (helping methods)

	private static int executeBatchAdd(List<ScheduleEntry> scheduleEntries) throws Exception {
        // Sums the row counts reported by each add call in the chunk. If any call fails, the whole
        // chunk is rolled back and the exception propagates, so no partial count is returned.
        int addCount = 0;
        ISqlWorker worker = null;
		try {
            worker = DataManager.createWorker();
            // The transaction starts before the loop so the chunk's adds are committed or
            // discarded together.
            worker.beginTran();
            for (ScheduleEntry scheduleEntry : scheduleEntries) {
                addCount +=
                    worker.executeUpdateProc("spTaskOrchestratorEntryAdd",
                                             new Object[]{scheduleEntry.getTaskID(), scheduleEntry.getRuleID(),
                                                          scheduleEntry.getScheduledTime(), scheduleEntry.getStatus()});

            }
            worker.commitTran();
        } catch (Exception ex) {
            // worker is still null if createWorker itself failed, and then there is nothing to
            // roll back or close.
            if (worker != null) worker.rollbackTran();
            throwException(ex);
        } finally {
            // Closing in finally releases the worker on both the commit path and the rollback
            // path.
            if (worker != null)
                worker.close();
        }
		return addCount;
	}

	private static int executeBatchDelete(List<ScheduleEntry> scheduleEntries,
								   boolean markedOnly) throws Exception {
		int delCount = 0;
		ISqlWorker worker = null;
		// markedOnly picks the delete procedure; both take the same (taskID, ruleID) parameters,
		// so the loop body is shared.
		String deleteProcName = markedOnly ? "spTaskOrchestratorEntryDeleteMarked" : "spTaskOrchestratorEntryDelete";
        try {
            worker = DataManager.createWorker();
            worker.beginTran();
            for (ScheduleEntry scheduleEntry : scheduleEntries) {
            	delCount +=
                    worker.executeUpdateProc(deleteProcName,
                    new Object[]{scheduleEntry.getTaskID(), scheduleEntry.getRuleID()});

            	// delCount is the running total for the chunk, not the result of this one call.
            	if (logger.isTraceEnabled()) {
            		if (delCount > 0) logger.trace("deleted schedule entry task " + ScheduleEntry.asString(scheduleEntry) + " [procname: " + deleteProcName);
            		else logger.trace("did not delete entry (not marked or missing) " + ScheduleEntry.asString(scheduleEntry) + " [procname: " + deleteProcName);
            	}
            }
            
            worker.commitTran();
        } catch (Exception ex) {
            if (worker != null) worker.rollbackTran();
            throwException(ex);
        } finally {
            if (worker != null)
                worker.close();
        }
        return delCount;
	}

    /**
     * Load the scheduled entries up to endDate (from startDate, unless it is 0), at most maxEntries.
     */
	private static List<ScheduleEntry> executeBatchLoad(long startDate,
		     long endDate, int maxEntries) throws Exception {
		// addCount counts rows read, including skipped ones, against maxEntries. For example, with
		// maxEntries 3 and rows whose task ids are 5, -1, 7, 9: rows 1 to 3 are read, the -1 row
		// is dropped, and the fourth row trips the break, so two entries are returned.
		int addCount = 0;
        List<ScheduleEntry> scheduleEntries = new ArrayList<ScheduleEntry>();
        // No transaction is opened because this only reads; try-with-resources closes the worker
        // on every path.
        try (ISqlWorker worker = DataManager.createWorker()) {
            ResultSet rs = null;
            // A startDate of 0 selects the load-all procedure, which receives only endDate and
            // maxEntries. Any other value selects the period procedure with both bounds.
            if (startDate == 0) {
                rs = worker.executeQueryProcResult("spTaskOrchestratorEntryLoadAll",
                                                   new Object[]{ endDate, maxEntries });
            } else {
                rs = worker.executeQueryProcResult("spTaskOrchestratorEntryLoadPeriod",
                                                   new Object[]{ startDate, endDate, maxEntries /*count*/ });
            }
            while (rs.next()) {
            	// maxEntries is also passed to the procedure, and this check caps the rows read on
            	// the Java side as well.
            	if (++addCount <= maxEntries) {
                    int task = rs.getInt("TASKID");
                    
                    // entries with a negative task id are skipped
                    if (task >= 0) {
                        int rule = rs.getInt("RULEID");
                        long scheduledTime = rs.getLong("SCHEDULEDTIME");
                        int status = rs.getInt("STATUS");
                        scheduleEntries.add(new ScheduleEntry.Builder(task, rule).scheduledTime(scheduledTime)
                            .status(status)
                            .build());
                    }
            	} else {
            		if (logger.isTraceEnabled()) logger.trace("reached maxEntries of " + maxEntries + ", breaking load entries");
            		break;
            	}
            }
            // The result set is closed here only on the normal path; the worker itself is closed
            // by the try-with-resources.
            rs.close();
            
        } catch (Exception ex) {
            // Load failures are rethrown through throwException with no rollback, since nothing
            // was written.
            throwException(ex);
        }
		return scheduleEntries;
	}
	
	private static int executeBatchUpdate(List<ScheduleEntry> scheduleEntries) throws Exception {
        int updateCount = 0;

        ISqlWorker worker = null;
		try {
            worker = DataManager.createWorker();
            worker.beginTran();
            for (ScheduleEntry scheduleEntry : scheduleEntries) {
                // The update procedure takes the new time and status first and the key pair last,
                // which is the reverse of the add procedure's order.
                int upd =
                	worker.executeUpdateProc("spTaskOrchestratorEntryUpdate",
							 new Object[]{scheduleEntry.getScheduledTime(), scheduleEntry.getStatus(),
                                          scheduleEntry.getTaskID(), scheduleEntry.getRuleID()});
                
                // check the update proc actually updated a record
                if (upd > 0) {
                	if (logger.isTraceEnabled()) logger.trace("updated schedule entry " + ScheduleEntry.asString(scheduleEntry));
                } else {
                	// A missing entry is only logged. It does not abort the transaction, and it
                	// adds 0 to the count.
                	logger.warn("Could not update schedule entry (entry missing?) " + ScheduleEntry.asString(scheduleEntry));
                }
                updateCount += upd;
            }
            // All updates in the chunk, including those that matched no row, are committed
            // together.
            worker.commitTran();
        } catch (Exception ex) {
            if (worker != null) worker.rollbackTran();
            throwException(ex);
        } finally {
            if (worker != null)
                worker.close();
        }
        return updateCount;
	}

    //------------------------Orchestrator DB interface methods

    protected int executeEntriesAdd(List<ScheduleEntry> scheduleEntries, int batchSize) throws Exception {
        int result = 0;
        // Each chunk is its own transaction. If a later chunk fails, the earlier chunks stay
        // committed and the exception propagates without a partial count.
        List<List<ScheduleEntry>> entries = TaskOrchestratorUtil.divideList(scheduleEntries, batchSize);
		for (List<ScheduleEntry> list : entries) {
            result += executeBatchAdd(list);
        }
        return result;
    }

    /**
     * Delete scheduled entries in batches, each batch in one transaction while holding the global lock.
     */
    protected int executeEntriesDelete(List<ScheduleEntry> scheduleEntries,
									   int batchSize,
									   boolean markedOnly) throws Exception {
    	int result = 0;
        List<List<ScheduleEntry>> entries = TaskOrchestratorUtil.divideList(scheduleEntries, batchSize);
		for (List<ScheduleEntry> list : entries) {
	        // The lock is taken per chunk and held for TaskChangeUpdater.STORE_LOCK_TIME. A null
	        // lock means it could not be obtained; that chunk is skipped with a warning and adds
	        // nothing to the result.
	        ITaskOrchestratorStore.ILock globalLock = TaskOrchestratorUtil.acquireGlobalLock(getLockingService(), TaskChangeUpdater.STORE_LOCK_TIME);
			try {
				if (globalLock != null) result += executeBatchDelete(list, markedOnly);
				else logger.warn("Could not delete schedule batch - couldn't obtain lock");
			}
			finally {
				// Releasing in finally frees the lock even when the delete chunk throws, but only
				// when it was actually acquired.
				if (globalLock != null) getLockingService().releaseLock(globalLock);
			}
        }
        return result;
    }
    
    protected List<ScheduleEntry> executeEntriesLoad(long startDate,
                                 				     long timeWindow,
                                    				 int maxEntries)
        throws Exception {

        // timeWindow is passed unchanged as the end bound of the load, and startDate 0 still means
        // load from the start.
        return executeBatchLoad(startDate, timeWindow, maxEntries);
    }

    protected int executeEntriesUpdate(List<ScheduleEntry> scheduleEntries, int batchSize) throws Exception {
        // The entry count is logged before chunking and the summed result after it, so a
        // difference shows entries that matched no row.
        if (logger.isTraceEnabled()) logger.trace("Updating " + scheduleEntries.size() + " entries");
        
    	int result = 0;
        List<List<ScheduleEntry>> entries = TaskOrchestratorUtil.divideList(scheduleEntries, batchSize);
		for (List<ScheduleEntry> list : entries) {
            result += executeBatchUpdate(list);
        }

		if (logger.isTraceEnabled()) logger.trace("... updated " + result + " entries");
        return result;
    }

    protected int executeEntryAdd(ScheduleEntry scheduleEntry) throws Exception {
        int addCount = 0;
        // A single add runs without beginTran, so it relies on the worker's default commit
        // behaviour.
        try (ISqlWorker worker = DataManager.createWorker()) {
            addCount =
                worker.executeUpdateProc("spTaskOrchestratorEntryAdd",
                                         new Object[]{ scheduleEntry.getTaskID(), scheduleEntry.getRuleID(),
                                                       scheduleEntry.getScheduledTime(), scheduleEntry.getStatus() });
        } catch (Exception ex) {
            throwException(ex);
        }
        return addCount;
    }

	/**
	 * Add the entry unless it already exists.
	 * @param scheduleEntry
	 * @return the number of entries added
	 * @throws Exception
	 */
	protected int executeEntryAddIfMissing(ScheduleEntry scheduleEntry) throws Exception {
        int addCount = 0;
        try (ISqlWorker worker = DataManager.createWorker()) {
            // The procedure takes six parameters: the four entry values followed by taskID and
            // ruleID again, the key pair it uses to check for an existing entry. It returns the
            // number of rows actually inserted, so 0 means the entry was already there.
            addCount =
                worker.executeUpdateProc("spTaskOrchestratorEntryAddIfMissing",
                                         new Object[]{ scheduleEntry.getTaskID(), scheduleEntry.getRuleID(),
                                                       scheduleEntry.getScheduledTime(), scheduleEntry.getStatus(),
                                                       scheduleEntry.getTaskID(), scheduleEntry.getRuleID() });
        } catch (Exception ex) {
            throwException(ex);
        }
        return addCount;
	}
    
    protected int executeEntryDelete(ScheduleEntry scheduleEntry) throws Exception {
        int delCount = 0;
        // Always uses the unconditional delete procedure; the marked-only variant is reachable
        // only through the batch path.
        try (ISqlWorker worker = DataManager.createWorker();) {
            delCount =
                worker.executeUpdateProc("spTaskOrchestratorEntryDelete",
                                         new Object[]{scheduleEntry.getTaskID(), scheduleEntry.getRuleID()});
        } catch (Exception ex) {
            throwException(ex);
        }
        return delCount;
    }
	
	protected int executeEntryDeleteByRuleId(int ruleID) throws Exception {
        int delCount = 0;
        // Removes every entry for the given rule in one call and returns the number of rows
        // deleted.
        try (ISqlWorker worker = DataManager.createWorker()) {
            delCount =
                worker.executeUpdateProc("spTaskOrchestratorEntryDeleteByRuleId",
                                         new Object[]{ruleID});
        } catch (Exception ex) {
            throwException(ex);
        }
        return delCount;
    }
    
    protected ScheduleEntry executeEntryLoad(int taskID, int ruleID) throws Exception {
        Object[] rout = null;
        ScheduleEntry entry = null;
        try (ISqlWorker worker = DataManager.createWorker()) {
            // The out-parameter types give the returned layout: task id, rule id, scheduled time
            // as BIGINT, and status.
            rout =
                worker.executeQueryProcOut("spTaskOrchestratorEntryLoad",
                                           new Object[]{taskID, ruleID}, new int[]{Types.INTEGER, Types.INTEGER,
                                                                                   Types.BIGINT, Types.INTEGER});
            // A null output array leaves entry null, so callers receive null when there is no
            // matching entry.
            if (rout != null) {
                int task = Atomic.getInt(rout[0]);
                int rule = Atomic.getInt(rout[1]);
                long scheduledTime = Atomic.getLong(rout[2]);
                int status = Atomic.getInt(rout[3]);
                entry = new ScheduleEntry.Builder(task, rule).scheduledTime(scheduledTime)
                    .status(status)
                    .build();
            }
        } catch (Exception ex) {
            throwException(ex);
        }
        return entry;
    }

    protected int executeEntryUpdate(ScheduleEntry scheduleEntry) throws Exception {
        int updateCount = 0;
        try (ISqlWorker worker = DataManager.createWorker()) {
            updateCount =
                worker.executeUpdateProc("spTaskOrchestratorEntryUpdate",
                                         new Object[]{scheduleEntry.getScheduledTime(), scheduleEntry.getStatus(),
                                                      scheduleEntry.getTaskID(), scheduleEntry.getRuleID()});
        } catch (Exception ex) {
            throwException(ex);
        }
        return updateCount;
    }

    /**
     * The procedure takes the new status before the old one, so the argument order is swapped
     * relative to this method's parameters.
     */
    protected int executeAllStatusChange(int oldStatus, int newStatus) throws Exception {
        int updateCount = 0;
        try (ISqlWorker worker = DataManager.createWorker()) {
            updateCount =
                worker.executeUpdateProc("spTaskOrchestratorAllStatusChange", new Object[]{newStatus, oldStatus});

        } catch (Exception ex) {
            throwException(ex);
        }
        return updateCount;
    }

    protected int executeAllStatusSet(int newStatus) throws Exception {
        int updateCount = 0;
        try (ISqlWorker worker = DataManager.createWorker()) {
            updateCount =
                worker.executeUpdateProc("spTaskOrchestratorAllStatusSet", new Object[]{newStatus, newStatus});

        } catch (Exception ex) {
            throwException(ex);
        }
        return updateCount;
    }

    protected int executeLockEntryAdd(ITaskOrchestratorStore.ILock lock) throws Exception {
        int addCount = 0;
        try (ISqlWorker worker = DataManager.createWorker()) {
            // The lock row stores its task and rule key, its expiry time and the lock's own id
            // string.
            addCount =
                worker.executeUpdateProc("spTaskOrchestratorLockEntryAdd",
                                         new Object[]{ lock.getTaskID(), lock.getRuleID(), lock.getExpireTime(),
                                                       lock.getID() });
        } catch (Exception ex) {
            throwException(ex);
        }
        return addCount;
    }

    protected int executeLockEntryDelete(ITaskOrchestratorStore.ILock lock) throws Exception {
        int delCount = 0;
        try (ISqlWorker worker = DataManager.createWorker()) {
            // Deletion is keyed only by task and rule, so any lock row for that pair is removed
            // whatever its id.
            delCount =
                worker.executeUpdateProc("spTaskOrchestratorLockEntryDelete", new Object[]{lock.getTaskID() , lock.getRuleID()});
        } catch (Exception ex) {
            throwException(ex);
        }
        return delCount;
    }

    protected ITaskOrchestratorStore.ILock executeLockEntryLoad(int taskID, int ruleID) throws Exception {
        Object[] rout = null;
        ITaskOrchestratorStore.ILock entry = null;
        try (ISqlWorker worker = DataManager.createWorker()) {
            rout =
                worker.executeQueryProcOut("spTaskOrchestratorLockEntryLoad",
                                           new Object[]{taskID, ruleID},
                                           new int[]{Types.INTEGER, Types.INTEGER, Types.BIGINT, Types.VARCHAR});
            if (rout != null) {
                int task = Atomic.getInt(rout[0]);
                int rule = Atomic.getInt(rout[1]);
                long expired = Atomic.getLong(rout[2]);
                String id = Atomic.getString(rout[3]);
                // The loaded row is wrapped in DbScheduleLock; a null output array returns null
                // instead.
                entry = new DbScheduleLock(task, rule, expired, id);
            }
        } catch (Exception ex) {
            throwException(ex);
        }
        return entry;
    }
    
    protected int executeGetTotalScheduleCount() throws Exception {
        Object[] rout = null;
        try (ISqlWorker worker = DataManager.createWorker()) {
            rout =
                    worker.executeQueryProcOut("spTaskOrchestratorGetTotalCount",
                                               new Object[]{},
                                               new int[]{Types.INTEGER});
            if (rout != null) {
                int total = Atomic.getInt(rout[0]);
                // The returned value is one less than the procedure's count; for example, a
                // reported 11 yields 10.
                return total - 1;
            }
        } catch (Exception ex) {
            throwException(ex);
        }
        // 0 is returned when the procedure yields no output array.
        return 0;
    }
    
    protected int executeGetCountForType(List<Integer> ruleIds) throws Exception {
        Object[] rout = null;
        try (ISqlWorker worker = DataManager.createWorker()) {
            rout =
                    worker.executeQueryProcOut("spTaskOrchestratorGetCountForType",
                                               ruleIds.toArray(),
                                               new int[]{Types.INTEGER});
            if (rout != null) {
                return Atomic.getInt(rout[0]);
            }
        } catch (Exception ex) {
            throwException(ex);
        }
        return 0;
    }
    

    //------------------------Orchestrator DB exception handling

	private static void throwException(Exception e) throws SQLException, ServerBusyException, DeadlockException {
		// The three declared types are rethrown unchanged so callers can tell deadlocks and
		// busy-server errors apart. Any other exception is logged with its stack trace and
		// replaced by a new SQLException that carries only its message, without the original
		// cause.
		if (e instanceof SQLException)
			throw (SQLException)e;
		else if (e instanceof DeadlockException)
			throw (DeadlockException)e;
		else if (e instanceof ServerBusyException)
			throw (ServerBusyException)e;
		// need to catch other exception and keep the SQLException interface
		else {
			logger.warn(e.getMessage(), e);
			throw new SQLException(e.getMessage());
        }
    }

}
