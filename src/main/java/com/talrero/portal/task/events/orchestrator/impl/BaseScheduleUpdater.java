/*
 * Keeps the orchestrator store's schedule entries in line with a task and the schedule rules
 * passed in. generateSchedulesForTask turns each applicable rule into a ScheduleEntry keyed by the
 * task's DB id and the rule's DB id, with a computed run time when asked. addTaskSchedules,
 * updateTaskSchedules and removeTaskSchedules then add, reconcile or delete those entries through
 * the shared store. updateTaskSchedules also deletes stored entries for rules that no longer yield
 * an entry, holding a per-entry lock from the store's locking service around each deletion.
 */
package com.talrero.portal.task.events.orchestrator.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.impl.TaskView;
import com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore;
import com.talrero.portal.task.events.orchestrator.ScheduleEntry;
import com.talrero.portal.task.events.orchestrator.TaskRulesProcessor;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;

/**
 * Schedules updater base.
 */
public abstract class BaseScheduleUpdater {

    /**
     * Every read and write of schedule entries here goes through this store, and its locking
     * service guards the removal pass in updateTaskSchedules.
     */
    protected ITaskOrchestratorStore store;

    public BaseScheduleUpdater(ITaskOrchestratorStore aStore) {
        this.store = aStore;
    }
    
    /**
     * Validity in milliseconds of the entry lock taken before removing a stale entry in
     * updateTaskSchedules; being static and non-final, one value applies to every updater.
     */
    public static long STORE_LOCK_TIME = 10000L; // 10 sec
    
    /**
     * Uses getClass(), so a subclass passes its own class to LoggingUtils rather than
     * BaseScheduleUpdater.
     */
    private Logger logger = LoggingUtils.getLogger("TaskEventOrchestrator", this.getClass());

    /**
     * Add schedules to the store for the given task.
     * <p>Generated according to available rules.
     * @param aTask
     * @param scheduleRules
     * @throws PortalException
     */
    protected void addTaskSchedules(ITask aTask, List<IThingID> scheduleRules) throws PortalException {
        // Times are calculated here, so a rule whose extra conditions fail, that already fired, or
        // whose time comes back as -1 yields no entry and nothing is added for it.
        List<ScheduleEntry> schedules = generateSchedulesForTask(aTask, scheduleRules, true);

        if (logger.isDebugEnabled() && schedules != null && !schedules.isEmpty()) {
            logger.debug("addTaskSchedules " + schedules.size() + " schedules for " + ((TaskView)aTask).getTaskDefinitionName());

            for (ScheduleEntry each : schedules) {
                logger.debug("addTaskSchedule: " + ScheduleEntry.asString(each));
            }
        }

        store.addEntries(schedules);

        logger.debug("schedules updater: added schedules for task " + aTask.getURI());
    }

    /**
     * Update the stored schedules of the given task and remove the ones no longer scheduled.
     */
    protected void updateTaskSchedules(ITask task, List<IThingID> scheduleRules) 
            throws PortalException {
        // These entries carry their new times, and the list also marks which rules are still
        // scheduled for the removal pass further down.
        List<ScheduleEntry> schedules = generateSchedulesForTask(task, scheduleRules, true);

        // Status 1, 2 or 7 lets entries be added or moved; with any other status every generated
        // entry is removed from the store instead.
        final boolean isUpdateble = task.getStatus() == 1
                || task.getStatus() == 2
                || task.getStatus() == 7;
        
        for (ScheduleEntry tmpEntry : schedules) {
            ScheduleEntry currentEntry = null;
            
            // Always-fire rules are never looked up, so currentEntry stays null for them and they
            // always take the add path below.
            boolean alwaysFireRule = TaskRulesProcessor.isAlwaysFireRule(tmpEntry.getRuleID());
            
            if (alwaysFireRule == false) {
                currentEntry = store.getEntry(tmpEntry.getTaskID(), tmpEntry.getRuleID());
            }
            
            // Example: a stored time of 1000 and a new time of 1000 means no write, while a new
            // time of 2000 triggers an update; a missing stored entry always counts as a change.
            boolean shouldUpdate = currentEntry == null ||
                    currentEntry.getScheduledTime() != tmpEntry.getScheduledTime();

            // Equivalent to shouldUpdate || !isUpdateble, so for an updatable task an entry whose
            // time is unchanged is left alone.
            if (isUpdateble && shouldUpdate || !isUpdateble) {
                if (isUpdateble) {
                    if (currentEntry != null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("updateTaskSchedules: Updating entry " 
                                    + ScheduleEntry.asString(tmpEntry) 
                                    + ", old schedule time " 
                                    + new Date(currentEntry.getScheduledTime())
                                    .toString());
                        }
                        store.updateEntry(tmpEntry);
                    }
                    else {
                        // Because such entries were never looked up, any stored copy is first
                        // cleared with the lock flag false, and the new entry is added with status
                        // STATUS_FREE.
                        if (alwaysFireRule) {
                            tmpEntry.setStatus(ScheduleEntry.STATUS_FREE);
                            store.removeEntry(tmpEntry, false);
                        }
                        
                        if (logger.isDebugEnabled()) {
                            logger.debug("updateTaskSchedules: Adding entry " 
                                    + ScheduleEntry.asString(tmpEntry));
                        }
                        store.addEntry(tmpEntry);
                    }
                } else {
                    if (logger.isDebugEnabled()) {
                        logger.debug("updateTaskSchedules: Removing entry " + ScheduleEntry.asString(tmpEntry));
                    }
                    store.removeEntry(tmpEntry);
                }
            }
        }

        // Second pass: each rule given to this call that produced no generated entry is removed,
        // e.g. rules A, B and C with entries only for A and C leave B for removal.
        int taskId = TaskOrchestratorUtil.getTaskDbId(task.getURI());
        List<ScheduleEntry> toRemove = getEntriesToRemove(taskId, schedules,
                scheduleRules);

        for (ScheduleEntry each : toRemove) {
            ScheduleEntry currentEntry = store.getEntry(each.getTaskID(), each.getRuleID());
            if (currentEntry != null) {
                ITaskOrchestratorStore.ILock entryLock = null;
                try {
                    // An entry is removed only while this lock is held; if the lock comes back
                    // null the stored entry is kept.
                    entryLock = TaskOrchestratorUtil.acquireEntryLock(
                            store.getLockingService(), 
                            currentEntry, 
                            STORE_LOCK_TIME);
                    if (entryLock != null) {
                        boolean removed = store.removeEntry(currentEntry);
                        if (removed) {
                            logger
                            .info("Task update - removed no longer scheduled entry "
                                            + ScheduleEntry.asString(currentEntry));
                        }
                    }
                }
                finally {
                    // Released in finally so that a failing removal does not leave the entry
                    // locked until STORE_LOCK_TIME runs out.
                    if (entryLock != null) {
                        store.getLockingService().releaseLock(entryLock);
                    }
                }
            }
        }

        logger.debug("schedules updater: updated schedules for task " + task.getURI());
    }

    protected void removeTaskSchedules(ITask aTask, List<IThingID> scheduleRules) throws PortalException {
        // No times are calculated, so every rule passing the status-7 and global-rule filter is
        // removed by its ids alone, whatever its extra conditions or fired state.
        List<ScheduleEntry> scheduleEntries = generateSchedulesForTask(aTask, scheduleRules, false);

        if (logger.isDebugEnabled() && scheduleEntries != null && !scheduleEntries.isEmpty()) {
            logger.debug("removeTaskSchedules " + scheduleEntries.size() + " schedules for " + ((TaskView)aTask).getTaskDefinitionName());

            for (ScheduleEntry each : scheduleEntries) {
                logger.debug("removeTaskSchedule " + ScheduleEntry.asString(each));
            }
        }

        store.removeEntries(scheduleEntries);

        logger.debug("schedules updater: removed schedules for task " + aTask.getURI());
    }

    /**
     * Generate a set of schedules to reflect the given task and rules.
     * @param aTask
     * @param calculateTime true if we want to calculate the 'next time' on which the respective schedule
     *        should be executed. 
     *        When generating schedules for removal we will not do this since we just need the
     *        task and rule identifiers.
     * @return the task schedules
     * @throws PortalException
     */
    protected List<ScheduleEntry> generateSchedulesForTask(ITask aTask, List<IThingID> scheduleRules, 
            boolean calculateTime) throws PortalException {
        int taskId = TaskOrchestratorUtil.getTaskDbId(aTask.getURI());
        List<ScheduleEntry> result = new ArrayList<ScheduleEntry>(scheduleRules.size());

        // With status 7 only global task rules produce entries; with any other status every rule
        // goes on to the checks below.
        boolean isTaskScheduled = 7 == aTask.getStatus();

        for (IThingID ruleThing: scheduleRules) {

            // Identity is the task DB id plus the rule's DB id; a scheduled time is set further
            // down only when calculateTime is true.
            ScheduleEntry scheduleEntry = new ScheduleEntry.Builder(taskId, ruleThing.getDbID()).build();

            boolean isGlobalTaskRule = TaskOrchestratorUtil.isGlobalTaskScheduleRule(ruleThing);
            //process global task rules and non-global if task is currently not
            //STATUS_SCHEDULED
            if (!isTaskScheduled || isGlobalTaskRule) {
                if (calculateTime) {
                    // These three checks run only when calculating times, so lists built for
                    // removal skip them.
                    boolean matched = TaskRulesProcessor.checkRuleExtraConditions(aTask, ruleThing);
                    if (!matched) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Extra conditions not satisfyable for " + taskId + " rule " + ruleThing + " - skipping");
                        }
                        continue;
                    }
                    if (TaskRulesProcessor.isEventAlreadyFired(aTask, ruleThing)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Rule already fired for task " + taskId + " -> " + ruleThing);
                        }
                        continue;
                    }
                    
                    long tmpTime = TaskOrchestratorUtil.calculateScheduledTime(
                            TaskHelper.getRule(ruleThing), aTask, taskId,
                            ruleThing.getDbID());

                    // A result of -1 drops the rule instead of storing that value as its time.
                    if (tmpTime == -1) {
                        continue;
                    } else {
                        scheduleEntry.setScheduledTime(tmpTime);
                    }
                }
                // An entry equal, per ScheduleEntry.equals, to one already in the list is logged
                // and dropped, so the list holds each distinct entry once.
                if (!result.contains(scheduleEntry)) {
                    result.add(scheduleEntry);
                }
                else {
                    logger.warn("Attempted to add duplicate schedule entry " + ScheduleEntry.asString(scheduleEntry));
                }
            }
        }

        return result;
    }

    /*
     * Construct entries to remove
     */
    private List<ScheduleEntry> getEntriesToRemove(int taskID,
            List<ScheduleEntry> entries, List<IThingID> rules) {

        List<ScheduleEntry> result = new ArrayList<ScheduleEntry>();

        for (IThingID ruleThing: rules) {
            // Each rule yields an id-only entry, which is returned for removal when contains finds
            // no equal entry among the generated ones.
            ScheduleEntry tmpEntry = new ScheduleEntry.Builder(taskID, ruleThing.getDbID()).build();
            if (!entries.contains(tmpEntry)) {
                result.add(tmpEntry);
            }
        }

        return result;

    }
}
