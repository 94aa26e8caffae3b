package com.talrero.portal.mech.task.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.caf.rules.IRule;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskDistributionService;
import com.talrero.portal.service.task.ITaskInboxEntry;
import com.talrero.portal.service.task.event.impl.TaskChangedEvent;
import com.talrero.portal.service.task.impl.TaskPendingUpdateManager;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Runs the rules of a task after each change of it: the routing (distribution) rules of its task
 * definition while the task is active, then its change (trigger) rules. Events are handled on a
 * fixed set of threads; all events of one task go to the same thread, so they are handled in the
 * order they were fired. Afterwards the event is raised to the task change listeners (audit,
 * notifications, ...) and the task's pending update lock is released.
 */
public class TaskChangeHandler {

	private static Logger logger = LoggingUtils.getLogger("task", TaskChangeHandler.class);

	/** Number of change handler threads. */
	static final int HANDLER_THREADS = Math.max(1, Integer.getInteger("task.change.handler.threads", 4).intValue());

	TaskMechanics m_taskMechanics;
	private TaskChangeHandlerThreadFactory m_threadFactory;
	private ExecutorService[] m_executors;

	public TaskChangeHandler(TaskMechanics taskMechanics) {
		m_taskMechanics = taskMechanics;
	}

	public void init(IComponentData data, String phase) throws InitializationException {
		m_threadFactory = new TaskChangeHandlerThreadFactory();
		// There is one single-thread executor per slot rather than a shared pool, so events of one
		// task run one at a time, in the order they were queued.
		ExecutorService[] executors = new ExecutorService[HANDLER_THREADS];
		for (int i = 0; i < executors.length; i++) {
			executors[i] = Executors.newSingleThreadExecutor(m_threadFactory);
		}
		// The field is assigned only after every executor exists, so queueTaskChangeEvent never
		// sees a partly filled array.
		m_executors = executors;
	}

	/**
	 * Waits at most 30 seconds for queued events to be handled.
	 */
	public void shutdown() {
		ExecutorService[] executors = m_executors;
		// The field is cleared before shutting down, so events queued from now on take the "not
		// running" path and release their lock instead of reaching a stopped executor.
		m_executors = null;
		if (executors == null) {
			return;
		}
		for (ExecutorService executor : executors) {
			executor.shutdown();
		}
		try {
			// Each executor gets its own 30 second wait, one after another, so with 4 threads the
			// whole wait can reach 2 minutes.
			for (ExecutorService executor : executors) {
				executor.awaitTermination(30, TimeUnit.SECONDS);
			}
		} catch (InterruptedException e) {
			// This keeps the interrupt flag set for the caller; executors not yet awaited are left
			// to finish on their own.
			Thread.currentThread().interrupt();
		}
	}

	public void queueTaskChangeEvent(final TaskChangedEvent event) {
		ExecutorService[] executors = m_executors;
		if (executors == null) {
			logger.warn("Task change handler is not running, event for task " + event.getTaskURI() + " is not processed");
			// The lock is released even though no rules ran, so the task is not left pending.
			releasePendingTask(event.getTaskURI());
			return;
		}
		// floorMod keeps the index in 0..length-1 for negative hash codes, e.g. hash -7 with 4
		// executors gives slot 1, where % would give -3.
		int index = Math.floorMod(event.getTaskURI().hashCode(), executors.length);
		executors[index].execute(() -> handleTaskChangeEvent(event));
	}

	protected void handleTaskChangeEvent(TaskChangedEvent event) {
		IURI taskURI = event.getTaskURI();
		TaskChangeHandlerThreadFactory.ChangeHandlerThread thread = m_threadFactory.currentThread();
		thread.updateState(event);
		thread.setProcessingStartTime();
		TaskRuleContext taskRuleContext = null;
		try {
			ITask task = event.getNewTask();
			// Without a new task no rules run, but the event is still raised and the lock released
			// below.
			if (task != null) {
				taskRuleContext = evaluateRules(event, task);
			}
		} catch (Exception e) {
			// A rule failure is logged and stored as the task's error; it never stops the event
			// from being raised.
			logger.warn(e.getMessage(), e);
			try {
				String errorMessage = PortalSystem.localizeMessage(TaskUi.class, "POP.017.0101",
						new Object[] { String.valueOf(taskURI) }, false);
				m_taskMechanics.setTaskError(event.getSourceURI(), taskURI, "POP.017.0101", errorMessage, e);
			} catch (PortalException pe) {
				logger.warn(pe.getMessage(), pe);
			}
		} finally {
			try {
				// evaluateRules releases its own context before throwing, so on failure this
				// variable is still null and nothing is released twice.
				TaskFacesHelper.releaseTaskRuleContext(taskRuleContext);
			} catch (PortalException e) {
				logger.warn(e.getMessage(), e);
			}
			// evaluateRules sets this; clearing it on every path keeps a handler thread from
			// carrying it into the next task's event.
			TaskHelper.setCurrentTaskURI(null);
			thread.clearProcessingStartTime();
			thread.clearState();
			try {
				// A listener failure is caught so that the pending lock below is still released.
				event.raise();
			} catch (RuntimeException e) {
				logger.warn("Unable to raise the change event of task " + taskURI, e);
			}
			// This runs last, after rules and listeners, on every path.
			releasePendingTask(taskURI);
		}
	}

	/**
	 * Runs the task's rules.
	 *
	 * @return the rule context used, for the caller to release; null when there were no rules
	 */
	protected TaskRuleContext evaluateRules(TaskChangedEvent event, ITask task) throws Exception {
		IURI taskURI = event.getTaskURI();
		ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(task.getTaskDefinitionURI());
		// Routing rules run only while the status is 1; in any other status only change rules run.
		List<IThingID> routingRules = task.getStatus() == 1
				? TaskHelper.getRulesList((IThingID) taskDef.getDistributionRulesFolderURI(), false, false)
				: Collections.<IThingID> emptyList();
		List<IThingID> changeRules = TaskHelper.getRulesList((IThingID) taskDef.getTriggerRulesFolderURI(), false, false);
		// With no rules, neither the current task URI nor a rule context is set up.
		if (routingRules.isEmpty() && changeRules.isEmpty()) {
			return null;
		}

		TaskHelper.setCurrentTaskURI(taskURI);
		TaskRuleContext taskRuleContext = TaskFacesHelper.initTaskRuleContext(task.getTaskDefinitionURI());
		if (taskRuleContext == null) {
			logger.warn("Task application is not available, rules not evaluated for task " + taskURI);
			return null;
		}
		try {
			// The data carried by the event is preferred; otherwise it is loaded with the task's
			// class loader.
			ITaskData taskData = (ITaskData) event.getNewTaskData();
			if (taskData == null) {
				taskData = (ITaskData) TaskHelper.getTaskService().getTaskData(taskURI, false, TaskHelper.getClassLoader(task));
			}
			TaskFacesHelper.setTaskFacesContextTaskInfo(taskRuleContext.getFacesContext(), "currentTask", task, taskData);

			for (IThingID ruleID : routingRules) {
				evaluateDistribRule(taskRuleContext, ruleID, taskURI, "routing");
			}
			// This runs once, after all routing rules, so delegations are checked against the
			// inboxes those rules just set.
			if (!routingRules.isEmpty()) {
				updateDistribution(taskURI);
			}
			for (IThingID ruleID : changeRules) {
				evaluateChangeRule(taskRuleContext, task, ruleID, taskURI);
			}
			return taskRuleContext;
		} catch (Exception e) {
			// The context is released here because the caller only receives it on success.
			TaskFacesHelper.releaseTaskRuleContext(taskRuleContext);
			throw e;
		}
	}

	/**
	 * Places the task in the inboxes of the principals the rule returns when its condition holds,
	 * replacing what the rule placed before. Routing rules add assigned-by-rule entries; delegation
	 * rules add delegated-by-rule entries. Both reference the rule, so they can be found and
	 * removed again when the rule changes.
	 */
	public void evaluateDistribRule(TaskRuleContext taskRuleContext, IThingID ruleID, IURI taskURI, String ruleType)
			throws Exception {
		int inboxType = "delegation".equals(ruleType) ? ITaskInboxEntry.TYPE_DELEGATED_RULE : ITaskInboxEntry.TYPE_ASSIGNED_RULE;
		ITaskDistributionService distribution = TaskHelper.getTaskDistributionService();
		// Entries this rule made earlier are removed before the condition is checked, so a rule
		// whose condition no longer holds takes the task back out.
		distribution.removeTaskFromInbox(null, taskURI, ruleID, inboxType);

		Object condition = TaskRuleHelper.evaluateRule(taskRuleContext, ruleID, taskURI, true);
		// Only Boolean.TRUE counts; null, the string "true" or any other value means the condition
		// does not hold.
		if (!Boolean.TRUE.equals(condition)) {
			return;
		}
		// The second evaluation, with false, yields the rule's result rather than its condition.
		Object result = TaskRuleHelper.evaluateRule(taskRuleContext, ruleID, taskURI, false);
		IURI[] principals = TaskHelper.getPrincipalsList(result);
		if (principals == null) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Rule " + ruleID + " (" + ruleType + ") places task " + taskURI + " in " + principals.length + " inbox(es)");
		}
		for (IURI principal : principals) {
			if (principal != null) {
				distribution.addTaskToInbox(principal, taskURI, ruleID, inboxType);
			}
		}
	}

	/**
	 * Runs the result of a change rule whose condition holds. A rule marked fireOnce runs once per
	 * task: it is recorded in the task's processed rules list.
	 */
	protected void evaluateChangeRule(TaskRuleContext taskRuleContext, ITask task, IThingID ruleID, IURI taskURI)
			throws Exception {
		IRule rule = TaskHelper.getRule(ruleID);
		if (rule == null) {
			return;
		}
		// Only the presence of the attribute counts, not its value.
		boolean fireOnce = rule.getAttributes().containsKey("fireOnce");
		// The check uses the processed list of the task in the event, not a fresh read.
		if (fireOnce && task.getProcessedRulesList().contains(ruleID)) {
			return;
		}
		Object condition = TaskRuleHelper.evaluateRule(taskRuleContext, ruleID, taskURI, true);
		if (!Boolean.TRUE.equals(condition)) {
			return;
		}
		if (fireOnce) {
			// The rule is recorded before its result runs, so a result that throws still counts as
			// fired and is not retried on a later change.
			TaskRuleHelper.addProcessedRules(taskURI, Collections.singletonList(ruleID));
		}
		TaskRuleHelper.evaluateRule(taskRuleContext, ruleID, taskURI, false);
	}

	/**
	 * Brings the rule delegations of a task in line with who holds it: a delegation made by a rule
	 * is withdrawn once the rule is gone or disabled, or its delegation source no longer has the
	 * task (assigned directly, by rule, or accepted).
	 */
	public static void updateDistribution(IURI taskURI) throws PortalException {
		ITaskDistributionService distribution = TaskHelper.getTaskDistributionService();
		List<ITaskInboxEntry> entries = distribution.listTaskInboxes(null, taskURI, null, ITaskInboxEntry.TYPE_ANY);
		// Holders are kept as URI strings and matched by toString below.
		Set<String> holders = new HashSet<String>();
		for (ITaskInboxEntry entry : entries) {
			int type = entry.getType();
			if (type == ITaskInboxEntry.TYPE_ASSIGNED_DIRECT || type == ITaskInboxEntry.TYPE_ASSIGNED_RULE
					|| type == ITaskInboxEntry.TYPE_ACCEPTED) {
				holders.add(entry.getSourceInboxURI().toString());
			}
		}
		// This is a second pass, so every holder is known before any delegation is judged,
		// whatever the order of entries.
		for (ITaskInboxEntry entry : entries) {
			if (entry.getType() != ITaskInboxEntry.TYPE_DELEGATED_RULE) {
				continue;
			}
			IURI ruleURI = entry.getReferenceURI();
			boolean valid = false;
			// A missing reference, a disabled or unknown rule, or an unresolved "delegationSource"
			// all leave valid false, so the entry is removed.
			if (ruleURI != null && TaskHelper.isRuleEnabled(ruleURI)) {
				IRule rule = TaskHelper.getRule(ruleURI);
				Map<String, Object> attributes = rule != null ? rule.getAttributes() : null;
				IURI source = attributes != null ? TaskHelper.lookupPrincipal(attributes.get("delegationSource")) : null;
				valid = source != null && holders.contains(source.toString());
			}
			if (!valid) {
				distribution.removeTaskFromInbox(entry.getSourceInboxURI(), taskURI, ruleURI, ITaskInboxEntry.TYPE_DELEGATED_RULE);
			}
		}
	}

	private static void releasePendingTask(IURI taskURI) {
		try {
			// Checking first makes this a no-op for tasks that were never marked pending.
			if (TaskPendingUpdateManager.getInstance().isTaskPending(taskURI)) {
				TaskPendingUpdateManager.getInstance().releasePendingTask(taskURI);
			}
		} catch (PortalException e) {
			// This is only logged, because callers run it from a finally block or an early return.
			logger.warn("Unable to release the pending update lock of task " + taskURI, e);
		}
	}
}
