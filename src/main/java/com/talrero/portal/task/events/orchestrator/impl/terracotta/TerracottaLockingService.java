/*
 * Manages scheduling locks kept in the lock cache, one entry per task and rule pair, with the pair
 * -1,-1 standing for the global lock. Acquiring writes a fresh lock only when neither the pair nor
 * the global lock holds an unexpired lock. Releasing removes the stored lock only when it equals
 * the caller's lock.
 */
package com.talrero.portal.task.events.orchestrator.impl.terracotta;

import com.talrero.portal.PortalException;
import com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore;

import net.sf.ehcache.Cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerracottaLockingService extends TerracottaBaseStore<TerracottaScheduleLock>
		implements ITaskOrchestratorStore.ILockingService {
	private static Logger logger = LoggerFactory.getLogger(TerracottaLockingService.class);

	@Override
	public Cache getCache() {
		return TerracottaCacheManager.getInstance().getLockCache();
	}

	@Override
	public String getEntryID(TerracottaScheduleLock entry) {
		// Cache key for the entry: task 12 and rule 3 give "12:3", and the global lock gives
		// "-1:-1". removeEntry deletes by this key.
		return Integer.toString(entry.getTaskID()) + ':' + Integer.toString(entry.getRuleID());
	}

	@Override
	public synchronized ITaskOrchestratorStore.ILock acquireLock(long validTime) throws PortalException {
		// The global lock reuses the entry path with the pair -1,-1, so its current and global
		// lookups both find the same entry.
		return acquireEntryLock(-1, -1, validTime);
	}

	@Override
	public synchronized ITaskOrchestratorStore.ILock acquireEntryLock(int taskID, int ruleID, long validTime) throws PortalException {
		TerracottaScheduleLock currentLock = getEntry(taskID, ruleID);
		TerracottaScheduleLock globalLock = loadGlobalLock();
		// An expired lock counts as absent and is overwritten by a put under the same key. Because
		// both methods are synchronized, the check and the put run together only for callers that
		// share this service instance.
		if (!isValidLock(globalLock) && !isValidLock(currentLock)) {
			// eligible for locking
			TerracottaScheduleLock result = TerracottaScheduleLock.generateEntryLock(taskID, ruleID, validTime);
			addEntry(result);
			return result;
		}
		logger.warn("Active lock present, will not acquire new lock");
		// A held lock is signalled by a null return rather than an exception.
		return null;
	}

	@Override
	public synchronized void releaseLock(ITaskOrchestratorStore.ILock lock) throws PortalException {
		TerracottaScheduleLock inputLock = (TerracottaScheduleLock) lock;
		TerracottaScheduleLock currentLock = getEntry(inputLock.getTaskID(), inputLock.getRuleID());
		String currentLockID = currentLock != null ? currentLock.getID() : null;
		// Equality covers the ID, task and rule. A holder whose lock expired and was replaced by
		// another caller's lock therefore leaves the new lock in place.
		if (currentLock != null && currentLock.equals(inputLock)) {
			boolean res = removeEntry(currentLock);
			logger.debug("Released lock " + currentLockID + "; release result -> " + res);
		}
		else {
			logger.info("Release lock request ignored for lock ID " + lock.getID() + " : current lock ID is " + currentLockID);
		}
	}

	private TerracottaScheduleLock loadGlobalLock() throws PortalException {
		return getEntry(-1, -1);
	}

	private static boolean isValidLock(ITaskOrchestratorStore.ILock lock) {
		return lock != null && (!lock.isExpired());
	}

}
