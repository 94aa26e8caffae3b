/*
 * Keeps a process-wide map from task URI to the cluster lock taken for a pending update, shared
 * through the singleton from getInstance. addPendingLock records a lock, or the NO_LOCK
 * placeholder when given null, unless the caller is on the task's own rule thread or an unexpired
 * lock is already present. releasePendingTask removes the entry and, for a real lock, reduces its
 * entry count to one before releasing it through the locking service.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.lock.IClusterLock;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

public class TaskPendingUpdateManager {

	public static Logger logger = LoggingUtils.getLogger("task", TaskPendingUpdateManager.class);

	private static final TaskPendingUpdateManager instance = new TaskPendingUpdateManager();

	private Map<IURI, IClusterLock> taskLocksMap = new ConcurrentHashMap<IURI, IClusterLock>();

	public boolean isTaskPending(IURI taskID) {
		final IClusterLock holder = taskLocksMap.get(taskID);
		return (holder != null);
	}

	public boolean isLockAvailable(IURI taskID) {
		final IClusterLock lock = taskLocksMap.get(taskID);
		// Also true when no entry exists; false only for the NO_LOCK placeholder.
		return (lock != NO_LOCK);
	}

	public void releasePendingTask(IURI taskID) throws PortalException {
		if (taskID != null && taskLocksMap.containsKey(taskID)) {
			// Synchronizes on the URI object itself, so only callers using the same instance are
			// excluded.
			synchronized (taskID) {
				logger.debug("releasing pending lock for " + taskID);
				final IClusterLock lock = taskLocksMap.remove(taskID);
				if (lock != null && lock != NO_LOCK) {
					verifyLockEntryCount(taskID, lock);
					TaskHelper.getLockingService().releaseLock(lock);
				}
			}
		} else
			logger.warn("Task Pending Lock not found." , //$NON-NLS-1$
		        new PortalException(TaskUi.class, "POP.017.0126", new Object[] { taskID })); //$NON-NLS-1$
	}

	private void verifyLockEntryCount(IURI taskID, IClusterLock lock) {
		final int entryCount = lock.getEntryCount();
		// More than two entries is only logged; the loop below still reduces the count to one
		// before release.
		if (entryCount > (2))
			logger.warn("Task pending lock for: " + taskID + " has entryCount: " + entryCount , new Exception()); //$NON-NLS-1$ //$NON-NLS-2$

		while (lock.getEntryCount() > 1) // decrement down to a single entry before releasing
			lock.decEntry();
	}

	public void addPendingLock(IURI taskID, IClusterLock lock) {
		if (TaskHelper.isCurrentTaskRuleThread(taskID)) {
			// nothing to do on the current task rule thread
			return;
		} else {
			final IClusterLock currentLock = taskLocksMap.get(taskID);
			// An expired lock is overwritten rather than reported.
			if (currentLock != null && !currentLock.isExpired())
				logger.warn("trying to add pending lock for: " + taskID + ", but it already exists. with lock: " + lock, new Exception()); //$NON-NLS-1$ //$NON-NLS-2$
			else {
				logger.debug("adding pending lock for " + taskID);
				taskLocksMap.put(taskID, lock != null ? lock : NO_LOCK);
			}
		}
	}

	public static TaskPendingUpdateManager getInstance() {
		return instance;
	}

	/**
	 * Placeholder stored for a null lock; it is never released through the locking service and
	 * reports zero entries.
	 */
	private static final IClusterLock NO_LOCK = new IClusterLock() {

		public boolean isExpired(Date d) {
			return false;
		}

		public void incEntry() {
		}

		public IURI getTaskURI() {
			return null;
		}

		public Date getExpirationDate() {
			return null;
		}

		@Override
		public int getEntryCount() {
			return 0;
		}

		public Date getCreatedDate() {
			return null;
		}

		@Override
		public void decEntry() {
		}

		@Override
		public void close() {
		}
	};
}
