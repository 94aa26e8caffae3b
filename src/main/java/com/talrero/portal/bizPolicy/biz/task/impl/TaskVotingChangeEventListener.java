/*
 * Listens for task change events and deletes a task's votes when a local, non-rollback change
 * moves a votable task from a nonzero status to a different one. activate subscribes the listener
 * to CustomTaskChangeHandler and deactivate unsubscribes it. deliver takes the task's cluster lock
 * before removing votes and releases it in a finally block. Errors are logged and never reach the
 * caller.
 */
package com.talrero.portal.bizPolicy.biz.task.impl;

import com.talrero.caf.faces.data.task.ITaskServiceProvider;
import com.talrero.caf.faces.data.task.impl.TaskServiceProviderFactory;
import com.talrero.portal.mech.task.impl.CustomTaskChangeHandler;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.mech.task.impl.TaskMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.event.ITaskChangedEvent;
import com.talrero.portal.service.task.event.impl.TaskChangedEvent;
import com.talrero.portal.system.lock.IClusterLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task Change Event listener, which clears task votes only if there's a status
 * change involved and it's not during a task rollback;
 */
public class TaskVotingChangeEventListener implements CustomTaskChangeHandler.ICustomTaskEventSubscriber {
    private static final String DESCRIPTION = "Task Changed Event listener, which clears task votes only if there's a status"
            + "change involved and it's not during a task rollback.";
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public void deliver(ITaskChangedEvent event) {
        IClusterLock taskLock = null;
        try {
            if (event != null) {
                // The cast is needed because the attributes and isLocalEvent come from the
                // concrete TaskChangedEvent; any exception it raises is caught and logged below.
                TaskChangedEvent ev = (TaskChangedEvent) event;
                // A missing "isRollback" attribute counts as not a rollback.
                Boolean isRollback = (Boolean) ev.getAttributes()
                        .getOrDefault("isRollback", Boolean.FALSE);
                // Example: on this node, a votable task going from status 1 to 2 has its votes
                // cleared. A change from status 0, a change that keeps the same status, a rollback
                // and an event from another node all leave the votes alone.
                if (ev.isLocalEvent() && ev.getNewTask() != null
                        && ev.getNewTask().getIsVotable().intValue() > 0
                        && ev.getOldTask().getStatus() != 0
                        && ev.getOldTask().getStatus() != ev.getNewTask()
                                .getStatus()
                        && !isRollback) {
                    IThingID taskID = TaskHelper.getThingID(ev.getTaskURI());
                    ITaskServiceProvider provider = TaskServiceProviderFactory
                            .getTaskServiceProvider();
                    // The task's cluster lock is acquired with
                    // TaskMechanics.DEFAULT_LOCK_VALID_TIME as its validity, and votes are removed
                    // only once the lock is held.
                    taskLock = TaskHelper.getLockingService().acquireLock(
                            event.getTaskURI(),
                            TaskMechanics.DEFAULT_LOCK_VALID_TIME, 500L);
                    // Votes are removed by the task's database id, passed as a string.
                    provider.removeTaskVotes(taskID.getDbID().toString());

                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            try {
                if (taskLock != null) {
                    // Release errors are caught and logged on their own, so they do not escape
                    // deliver.
                    TaskHelper.getLockingService().releaseLock(taskLock);
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Package-private; TaskVotingStrategyProvider.init calls it after creating the listener.
     */
    void activate() {
        logger.info("Adding ITaskChangedEvent listener");
        CustomTaskChangeHandler.addSubscriber(this);
    }

    void deactivate() {
        logger.debug("Removing ITaskChangeEvent listener");
        CustomTaskChangeHandler.removeSubscriber(this);
    }
}
