package com.talrero.portal.task.events.orchestrator.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.caf.common.thread.NamedThreadFactory;
import com.talrero.caf.rules.IRule;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskListIterator;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;

/**
 * 
 * This class takes care of the event that a new rule is associated with
 * taskApp/taskType and creates schedule entries for all the active tasks
 * belonging to that taskApplication/taskType.
 * 
 */
public class RuleChangeUpdater extends BaseScheduleUpdater {
	/**
	 * Lock hold time in seconds, used only for the global store lock; converted to milliseconds
	 * when acquiring, so the default 7200 becomes 7200000 ms.
	 */
	private static long STORE_LOCK_TIME_SECONDS_DEFAULT = 7200; // global lock
																// only.
	private static String PROP_BATCH_SIZE = "task.orchestrator.reschedule.batchsize";
	/**
	 * Property overriding the lock expiry in seconds; must parse as a long or construction fails.
	 */
	private static String PROP_RULE_RESCHEDULE_LOCK_SEC = "task.orchestrator.reschedule.lock.expiry.seconds";

	private static final int MAX_BATCH_SIZE_DEFAULT = 200;
	/**
	 * Upper bound for a batch; overridden by the batch size property when props are given.
	 */
	private int maxBatchSize = MAX_BATCH_SIZE_DEFAULT;
	private long storeLockTimeSeconds = STORE_LOCK_TIME_SECONDS_DEFAULT;

	/**
	 * With null props both values keep their defaults; a non-numeric property value throws
	 * NumberFormatException from the constructor.
	 */
	public RuleChangeUpdater(ITaskOrchestratorStore store, Properties props) {
		super(store);

		if (props != null) {
			maxBatchSize = Integer.parseInt(props.getProperty(PROP_BATCH_SIZE,
					Integer.toString(MAX_BATCH_SIZE_DEFAULT)));

			storeLockTimeSeconds = Long.parseLong(props.getProperty(
					PROP_RULE_RESCHEDULE_LOCK_SEC,
					Long.toString(STORE_LOCK_TIME_SECONDS_DEFAULT)));
		}
	}

	private static Logger logger = LoggingUtils.getLogger(
			"TaskEventOrchestrator", RuleChangeUpdater.class);

	/**
	 * Create schedule entries for given rule
	 * 
	 * This method analyzes given rule type and depending on that searches
	 * the related active tasks. Once the tasks are obtained, a scheduleEntry
	 * is created corresponding to each task.
	 * 
	 * @param ruleID
	 * @throws PortalException
	 */
	public void createByRule(IThingID ruleID) throws PortalException {
		IRule rule = TaskHelper.getRule(ruleID);

		// Checked before any task search so no schedule entries are built for a rule whose task
		// application cannot be reached.
		if (!TaskOrchestratorUtil.isTaskAppAvailableForRule(ruleID)) {
			// can NOT process the work for this rule, so skip it for now
			logger.warn("Skipping creating schedule entries for rule: "
					+ ruleID + ", task application not available");
			return;
		}

		// get active tasks for the rule and create schedules
		ITaskListIterator iterator = findActiveTasks(ruleID);
		logger.info("Create schedule entries for rule: " + ruleID);
		// Entries are created without taking the global lock, unlike deletion and recalculation.
		createScheduleEntries(iterator, ruleID, rule);

	}

	/**
	 * WIll delete all schedule entries in the store for this rule, if
	 * applicable.
	 * 
	 * 
	 * @param ruleID
	 * @throws PortalException
	 */
	public void deleteByRule(IThingID ruleID) throws PortalException {
		// The store keys entries by the numeric database id, not by the thing id itself.
		Integer id = ruleID.getDbID();

		// acquire lock
		ITaskOrchestratorStore.ILock lock = TaskOrchestratorUtil.acquireGlobalLock(
				store.getLockingService(), storeLockTimeSeconds * 1000);
		// If the lock cannot be obtained, store entries are left in place, but the task type
		// schedule check below still runs.
		if (lock != null) {
			try {
				logger.info("Removing schedule entries for rule: " + ruleID);
				// delete schedule entries for the rule in store
				store.removeEntriesByRuleID(id);
			} finally {
				// Released in finally so a failing removal never leaves the global lock held until
				// expiry.
				store.getLockingService().releaseLock(lock);
			}
		}

		ITaskDefinition taskDef = TaskOrchestratorUtil
				.getTaskTypeForRule(ruleID);
		// Runs after removal so that a task type left with no rules loses its recalculation
		// schedule.
		checkToDelete(taskDef);
	}

	/**
	 * Does recalculation for all the rules in the system
	 * 
	 * The work runs in a separate thread. Using this method in blocking mode
	 * causes the calling thread to wait until all the rules in the system are
	 * processed.
	 * 
	 * @throws PortalException
	 */
	public void recalculateAllRules(boolean blocking) throws PortalException {

		// A new single-thread executor per call; it is shut down in finally, which lets the queued
		// task finish but accepts no more.
		ExecutorService executor = Executors
				.newSingleThreadExecutor(new NamedThreadFactory(
						"TEO All Rules Recalculation"));

		Future<Void> f = executor.submit(new Callable<Void>() {
			@Override
			public Void call() throws PortalException {
				try {
					Iterator<ITaskDefinition> it = TaskOrchestratorUtil
							.getAllTaskDefinitionsWithRules().iterator();
					// Rules are collected first and processed afterwards, so a failing
					// availability check or rule lookup stops the run before any rule is
					// recalculated.
					List<IThingID> scheduleRules = new ArrayList<IThingID>();

					// process each task type that has rules associated with it
					while (it.hasNext()) {
						ITaskDefinition iTaskDefinition = it.next();
						// get list of all schedule rules associated with this
						// task definition
						if (TaskOrchestratorUtil
								.isTaskAppAvailable(iTaskDefinition
										.getTaskApplicationName()))
							scheduleRules.addAll(TaskOrchestratorUtil
									.getRules(iTaskDefinition, false));
					}

					for (IThingID ruleID : scheduleRules) {
						// Each rule takes and releases the global lock on its own; one rule's
						// failure aborts the remaining ones.
						recalculateByRule(ruleID);
					}
				} catch (PortalException e) {
					logger.warn("Unable to do recalculation for all rules", e);
					throw new PortalException(e);
				}
				return null;

			}
		});

		try {
			// In non-blocking mode failures are only logged inside the worker; the caller never
			// sees them.
			if (blocking) {
				f.get();
			}
		} catch (Exception e) {
			// Wraps both the worker's PortalException and an interrupt or execution failure from
			// get().
			throw new PortalException(e);
		} finally {
			executor.shutdown();
		}

	}

	/**
	 * Recalculates the schedule entries for the given rule in a separate
	 * thread. Using this method in blocking mode causes the calling thread to
	 * wait until the rule is processed.
	 * 
	 * @param ruleID
	 * @param blocking
	 * @throws PortalException
	 */
	public void updateByRule(final IThingID ruleID, boolean blocking)
			throws PortalException {
		// Created before the availability check, so an early return leaves this executor unshut.
		ExecutorService executor = Executors
				.newSingleThreadExecutor(new NamedThreadFactory(
						"TEO Rule Change Updater"));

		// Checked again inside recalculateByRule, because the application may become unavailable
		// before the worker runs.
		if (!TaskOrchestratorUtil.isTaskAppAvailableForRule(ruleID)) {
			// can NOT process the work for this rule, so skip it for now
			logger.warn("Skipping creating schedule entries for rule: "
					+ ruleID + ", task application not available");
			return;
		}

		Future<Void> f = executor.submit(new Callable<Void>() {
			@Override
			public Void call() throws PortalException {
				try {
					recalculateByRule(ruleID);
				} catch (PortalException e) {
					logger.warn(
							"Unable to do recalculation for rule " + ruleID, e);
					throw new PortalException(e);
				}
				return null;
			}
		});

		try {
			if (blocking) {
				f.get();
			}
		} catch (Exception e) {
			throw new PortalException(e);
		} finally {
			executor.shutdown();
		}
	}

	/**
	 * Does batch recalculation for the given rule id
	 * 
	 * @param ruleID
	 * @throws PortalException
	 */
	private void recalculateByRule(IThingID ruleID) throws PortalException {
		long startTime = System.currentTimeMillis();

		if (!TaskOrchestratorUtil.isTaskAppAvailableForRule(ruleID)) {
			// can NOT process the work for this rule, so skip it for now
			logger.warn("Skipping recalculation for rule, task application not available");
			return;
		}

		logger.info("Executing batch recalculation for rule " + ruleID);

		Integer id = ruleID.getDbID();
		// acquire lock
		ITaskOrchestratorStore.ILock lock = TaskOrchestratorUtil.acquireGlobalLock(
				store.getLockingService(), storeLockTimeSeconds * 1000);
		// The lock covers only the removal; task search and entry creation run after it is
		// released.
		if (lock != null) {
			try {
				// delete schedule entries for the rule in store
				store.removeEntriesByRuleID(id);
			} finally {
				store.getLockingService().releaseLock(lock);
			}

			// get active tasks for the rule and create schedules
			ITaskListIterator iterator = findActiveTasks(ruleID);
			createScheduleEntries(iterator, ruleID, TaskHelper.getRule(ruleID));

			long endTime = System.currentTimeMillis();
			// Whole seconds, truncated: 1999 ms logs as 1.
			long seconds = (endTime - startTime) / 1000;
			logger.info("Batch recalculation for rule " + ruleID + " took "
					+ seconds + " seconds");
		} else {
			logger.warn("Could not execute recalculation for "
					+ ruleID + " - could not obtain lock");
		}
	}

	/**
	 * iterator over active tasks, passing each task to
	 * {@link #updateTaskSchedules(ITask, List)} for processing.
	 */
	private void createScheduleEntries(ITaskListIterator activeTasks,
			IThingID ruleID, IRule rule) throws PortalException {
		// A null iterator means the rule's task definition could not be resolved; nothing is
		// created.
		if (activeTasks == null) {
			logger.info("No tasks to be scheduled for rule " + ruleID);
			return;
		}

		// only the given rule is applied to each task
		List<IThingID> ruleIds = new ArrayList<IThingID>();
		// A single-element list so updateTaskSchedules applies only this rule, not every rule of
		// the task type.
		ruleIds.add(ruleID);

		while (activeTasks.hasNext()) {
			IURI taskUri = activeTasks.next();
			ITask task = TaskHelper.getTaskService().getTask(taskUri);
			updateTaskSchedules(task, ruleIds);
		}
	}

	/**
	 * Find active tasks for given rule. When non-global rule is seen, only get
	 * active tasks for the TaskType in the rule.
	 * 
	 * 
	 * @param ruleID
	 * @return the active tasks, or <code>null</code> if the task definition
	 *         could not be found
	 * @throws PortalException
	 */
	private ITaskListIterator findActiveTasks(IThingID ruleID)
			throws PortalException {
		IRule rule = TaskHelper.getRule(ruleID);
		// get all rule attributes
		Map<String, Object> attributes = rule.getAttributes();
		TaskSearchQueryV2 query = new TaskSearchQueryV2();

		// Global rules search across all task types; other rules are restricted to the task type
		// named in the rule's attributes.
		if (!TaskOrchestratorUtil.isGlobalTaskScheduleRule(ruleID)) {
			// return only active, for the given task definition, i.e. search
			// specifically.
			String taskDefURI = (String) attributes
					.get("taskDefinitionURI");
			IThingID taskDefID = (IThingID) PortalSystem.getPortalSystem()
					.acquireURI(taskDefURI);
			// The attribute may name a definition that no longer resolves; callers treat null as
			// nothing to schedule.
			if (taskDefID == null) {
				logger.warn("Could not find task definition for " + taskDefURI);
				return null;
			}
			query.addQueryTerm(
				new String[] { "taskTypeID" }, "=",
				taskDefID.getDbID());

		}

		// Only tasks that can still fire events are scheduled; completed tasks are left out.
		String[] data = {
			"active",
			"suspended", "scheduled"
		}; // TASK_EVENT_COMPLETED IS NOT required

		query.addQueryTerm(
			new String[] { "status" }, "in", data);

		return TaskHelper.getTaskDistributionService()
				.searchAllTasks(query);
	}

	/** Check to see if we can delete anything **/
	private static void checkToDelete(ITaskDefinition taskDef)
			throws PortalException {
		if (taskDef != null) {
			List<IThingID> scheduleRules = TaskOrchestratorUtil.getRules(
					taskDef, false);
			// Deletes the task type's recalculation schedule only when no schedule rules remain
			// for it.
			if (scheduleRules.isEmpty()) {
				ScheduleHelper.deleteTEOSchedule(taskDef);
			}
		}
	}

}
