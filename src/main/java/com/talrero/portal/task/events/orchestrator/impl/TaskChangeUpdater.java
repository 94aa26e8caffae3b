package com.talrero.portal.task.events.orchestrator.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.impl.TaskTimedEventHandler;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.event.ITaskChangedEvent;
import com.talrero.portal.service.task.impl.TaskView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;

import java.util.List;

import org.slf4j.Logger;

/**
 *  
 * This class handles task change events in taskstore. Depending on the event occurred, eligible schedule
 * entries associated to the task/rule will be updated in the store.
 * 
 *
 */
public class TaskChangeUpdater extends BaseScheduleUpdater {

	private Logger logger = LoggingUtils.getLogger("TaskEventOrchestrator",
			this.getClass());
	
	private static final String TASK_ID_SUFFIX = "_taskid_suffix";

	public TaskChangeUpdater(ITaskOrchestratorStore store) {
		super(store);
	}

	/**
	 * Updates the schedule entries of the task in the given event, depending on
	 * the event's operation.
	 */
	public void updateByTaskEvent(ITaskChangedEvent anEvent)
			throws PortalException {
		ITask task = anEvent.getNewTask();
		// Operation 3 carries the task in the old snapshot, so rules and the lock key come from
		// it.
		if (3 == anEvent.getOperation()) {
			task = anEvent.getOldTask();
		}

		// even here, we do not know if there are any rules relation with the
		// task and its taskApp
		List<IThingID> scheduleRules = TaskOrchestratorUtil.getRules(task);
		// Skips locking and all further work for task types with no schedule rules.
		if (scheduleRules.isEmpty()) {
			logger.debug("No schedule rules for this type, exiting for "
					+ anEvent.getTaskURI());
			return;
		}

		// use intern string for taskID, so in a multi-threaded env, events for
		// the same task are processed one at a time.
		String taskID = ((TaskView) task).getTaskID() + TASK_ID_SUFFIX;
		// Interning makes equal ids the same object, so events for one task serialize on it within
		// this JVM only.
		taskID = taskID.intern();
		synchronized(taskID) {
			IURI uri = task.getTaskDefinitionURI();

			// Checked under the lock; returning here leaves existing entries as they are.
			if (!TaskOrchestratorUtil.isTaskAppAvaliable(uri)) {
				// can NOT process the work for this task, so skip it for now
				logger.warn("Task application currently unavailable, cannot process TaskChangedEvent for task " + taskID); 
				return; // return without changing the current schedule entry on the task
			}
	
			if (logger.isDebugEnabled()) { logger.debug("Processing ITaskChangedEvent event for task " + taskID + ", operation -> " + anEvent.getOperation()); }

			switch (anEvent.getOperation()) {
			case 1:
				addTaskSchedules(task, scheduleRules);
				break;
			case 2:
				// Tasks in an immutable state lose their schedules instead of being updated.
				if (TaskTimedEventHandler.IMMUTABLE_TASK_STATES.contains(task
						.getStatus())) {
					// remove task schedules for this task.
					removeTaskSchedules(task, scheduleRules);
				} else {
					if (logger.isDebugEnabled()) { logger.debug("Add/Update schedules for task " + ((TaskView)task).getTaskID() + " version " + task.getVersionNumber()); }
					updateTaskSchedules(task, scheduleRules);
				}
				break;
			case 3:
				removeTaskSchedules(task, scheduleRules);
				break;
			// Unknown operation codes are logged and ignored.
			default:
				logger.debug("schedules updater: skipping an event of type "
						+ anEvent.getOperation());
			}
		} 
	}

}
