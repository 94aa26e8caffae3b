package com.talrero.portal.task.events.orchestrator.impl;

import com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;

/**
 * A lock for the task orchestrator store using DB.
 * If not released by explicit release , the lock will be deemed as expired once the 
 * current DB time goes past the time set in the expireTime field.
 */
public class DbScheduleLock implements ITaskOrchestratorStore.ILock {

    private final int taskID;
    private final int ruleID;
    private final long expired;
    private final String id;
    
    public DbScheduleLock(int taskID, int ruleID, long expired, String id) {
        this.taskID = taskID;
        this.ruleID = ruleID;
        this.expired = expired;
        this.id = id;
    }

    @Override
    public int getTaskID() {
        return taskID;
    }

    @Override
    public int getRuleID() {
        return ruleID;
    }

    @Override
    public long getExpireTime() {
        return expired;
    }

    @Override
    public boolean isExpired() {
        // Compares against the DB-adjusted clock, not the local one, so nodes with skewed clocks
        // agree on expiry; the lock is still valid at exactly the expire time.
        return TaskOrchestratorUtil.getDbAdjustedTimeMs() > expired;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Lock");
        sb.append(" id=").append(id)
                .append(" task=").append(taskID)
                .append(" rule=").append(ruleID);
        return sb.toString();
    }

}
