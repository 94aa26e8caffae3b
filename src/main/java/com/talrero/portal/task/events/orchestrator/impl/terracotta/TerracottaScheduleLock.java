/*
 * Holds one lock for a task and rule pair and is stored as a cache value by the locking service,
 * which is why it is serializable. It has no setters. Each lock gets a random UUID as its ID and
 * an absolute expiry time fixed at creation. Equality and hashing use the ID and the pair but not
 * the expiry, so two locks for the same pair differ unless they are the same issued lock.
 */
package com.talrero.portal.task.events.orchestrator.impl.terracotta;

import com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;

import java.io.Serializable;
import java.util.UUID;

public class TerracottaScheduleLock implements ITaskOrchestratorStore.ILock, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Task and rule ID that mark the global lock, matching the -1,-1 pair that the locking service
	 * looks up.
	 */
	static final int LOCK_ID = -1;

	private int taskID;
	private int ruleID;
	private long expireTime;
	private String ID;

	/**
	 * Constructor made private, TerracottaScheduleLock instances should be generated using the factory constructor
	 * methods
	 *
	 * @param taskID
	 * @param ruleID
	 * @param guid
	 * @param lockLife
	 */
	private TerracottaScheduleLock(int taskID, int ruleID, String guid, long lockLife) {
		this.taskID = taskID;
		this.ruleID = ruleID;
		this.ID = guid;
		// Expiry is absolute: with an adjusted time of 1,000,000 ms and a lockLife of 30,000, the
		// lock expires at 1,030,000.
		this.expireTime = TaskOrchestratorUtil.getDbAdjustedTimeMs() + lockLife;
	}

	@Override
	public int getTaskID() {
		return this.taskID;
	}

	@Override
	public int getRuleID() {
		return this.ruleID;
	}

	@Override
	public long getExpireTime() {
		return this.expireTime;
	}

	@Override
	public boolean isExpired() {
		// Compares the expiry against System.currentTimeMillis(). A lock is still valid at exactly
		// its expire time and counts as expired one millisecond later.
		return (System.currentTimeMillis() > this.expireTime);
	}

	@Override
	public String getID() {
		return this.ID;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[TerracottaScheduleLock] ");
		sb.append("expired=").append(isExpired());
		sb.append("; taskID=").append(getTaskID()).append("; ruleID=").append(getRuleID());
		sb.append("; lockID=").append(getID());
		sb.append("; expiryTime=").append(getExpireTime());
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.ID == null) ? 0 : this.ID.hashCode());
		result = prime * result + this.ruleID;
		result = prime * result + this.taskID;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		TerracottaScheduleLock other = (TerracottaScheduleLock) obj;
		if (this.ID == null) {
			if (other.ID != null) {
				return false;
			}
		}
		else if (!this.ID.equals(other.ID)) {
			return false;
		}
		if (this.ruleID != other.ruleID) {
			return false;
		}
		if (this.taskID != other.taskID) {
			return false;
		}
		return true;
	}

	static TerracottaScheduleLock generateEntryLock(int taskID, int ruleID, long lockLife) {
		// Each call draws a new random UUID, so two locks generated for the same pair do not
		// compare equal; the release check relies on this.
		return new TerracottaScheduleLock(taskID, ruleID, UUID.randomUUID().toString(), lockLife);
	}

	static TerracottaScheduleLock generateGlobalLock(long lockLife) {
		return generateEntryLock(LOCK_ID, LOCK_ID, lockLife);
	}
}
