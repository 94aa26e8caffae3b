/*
 * Turns timed task events into rule evaluations on one worker thread. init creates the worker and,
 * unless light-weight events are on, registers with the queue or local listener list. onEvent and
 * queueTaskTimedEvent pass events to the worker, and handleTimedEvent loads the task, builds a
 * rule context and evaluates the rule. shutdown undoes init. Events that arrive before init or
 * after shutdown are dropped with a warning.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.event.ITaskTimedEvent;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.msg.jms.JMSProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Executes timed task events: operation 1 runs the result (the actions) of the schedule rule that
 * fired for the task. Events arrive either through the event system (through the shared task
 * queue when clustered, so one node handles each) or, with light-weight timed events, straight
 * from TaskMechanics, and run one at a time on a background thread.
 */
public class TaskTimedEventHandler implements ITaskTimedEvent.IListener {

	private static Logger logger = LoggingUtils.getLogger("task", TaskTimedEventHandler.class);

	/** Task states a timed event must no longer change: completed, cancelled and expired. */
	public static final Set<Integer> IMMUTABLE_TASK_STATES = Collections.unmodifiableSet(
			new HashSet<Integer>(Arrays.asList(Integer.valueOf(3), Integer.valueOf(5), Integer.valueOf(6))));

	/** Operation of a timed event raised by a schedule rule. */
	static final int OPERATION_SCHEDULE_RULE = 1;

	TaskMechanics m_taskMechanics;
	private ExecutorService m_executor;
	/** Whether events come through the shared task queue (one node handles each) or locally. */
	private boolean m_queueListener = false;

	/**
	 * The TaskMechanics is used only to record a task error when handling an event fails.
	 */
	public TaskTimedEventHandler(TaskMechanics taskMechanics) {
		m_taskMechanics = taskMechanics;
	}

	public void init(IComponentData data, String phase) throws InitializationException {
		// A single thread runs queued events in arrival order, one after another. It is a daemon
		// thread, so it does not keep the JVM alive.
		m_executor = Executors.newSingleThreadExecutor(runnable -> {
			Thread thread = new Thread(runnable, "TE Task Timed Event Handler");
			thread.setDaemon(true);
			return thread;
		});
		if (!TaskMechanics.USE_LIGHT_WEIGHT_TIMED_EVENTS) {
			IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
			// Queue mode needs both a cluster and a connected JMS provider. Otherwise the handler
			// listens locally, even on a clustered node.
			m_queueListener = cp.isClustered() && JMSProvider.getJMSProvider() != null && JMSProvider.getJMSProvider().isConnected();
			if (m_queueListener) {
				ITaskTimedEvent.QueueListeners.add(this, ITaskTimedEvent.QUEUE_NAME);
			} else {
				ITaskTimedEvent.Listeners.add(this);
			}
		}
	}

	public void shutdown() {
		if (!TaskMechanics.USE_LIGHT_WEIGHT_TIMED_EVENTS) {
			if (m_queueListener) {
				ITaskTimedEvent.QueueListeners.remove(this, ITaskTimedEvent.QUEUE_NAME);
			} else {
				ITaskTimedEvent.Listeners.remove(this);
			}
		}
		// The field is cleared before the executor stops, so queueTaskTimedEvent drops new events
		// while already queued ones get up to 30 seconds to finish.
		ExecutorService executor = m_executor;
		m_executor = null;
		if (executor != null) {
			executor.shutdown();
			try {
				executor.awaitTermination(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that awaitTermination cleared, so the caller can
				// still see the interrupt.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The listener callback only enqueues, so the thread delivering the event does not wait for
	 * the rule to run.
	 */
	public void onEvent(ITaskTimedEvent event) {
		queueTaskTimedEvent(event);
	}

	public void queueTaskTimedEvent(final ITaskTimedEvent event) {
		// The local copy makes the null check and execute use the same reference even if shutdown
		// clears the field in between.
		ExecutorService executor = m_executor;
		if (executor == null) {
			logger.warn("Timed event handler is not running, dropping timed event for task " + event.getTaskURI());
			return;
		}
		executor.execute(() -> handleTimedEvent(event));
	}

	protected void handleTimedEvent(ITaskTimedEvent event) {
		// Only schedule-rule events are handled. Any other operation is logged at debug level and
		// ignored.
		if (event.getOperation() != OPERATION_SCHEDULE_RULE) {
			logger.debug("Skipping timed event with operation " + event.getOperation() + " for task " + event.getTaskURI());
			return;
		}
		IURI taskURI = event.getTaskURI();
		IURI ruleURI = event.getTaskRuleURI();
		TaskRuleContext taskRuleContext = null;
		try {
			ITask task = TaskHelper.getTaskService().getTask(taskURI);
			// A missing task, or one with status 3, 5 or 6, ends handling quietly, with no error
			// recorded.
			if (task == null || IMMUTABLE_TASK_STATES.contains(Integer.valueOf(task.getStatus()))) {
				return;
			}
			TaskHelper.setCurrentTaskURI(taskURI);
			// If this returns null, the method warns and returns. The finally block still runs and
			// is passed the null context.
			taskRuleContext = TaskFacesHelper.initTaskRuleContext(task.getTaskDefinitionURI());
			if (taskRuleContext == null) {
				logger.warn("Task application is not available, timed event of rule " + ruleURI + " not executed for task " + taskURI);
				return;
			}
			ITaskData taskData = (ITaskData) TaskHelper.getTaskService().getTaskData(taskURI, false, TaskHelper.getClassLoader(task));
			// The task and its data are placed in the context's faces context under the name
			// currentTask before the rule is evaluated.
			TaskFacesHelper.setTaskFacesContextTaskInfo(taskRuleContext.getFacesContext(), "currentTask", task, taskData);
			TaskRuleHelper.evaluateRule(taskRuleContext, ruleURI, taskURI, false);
		} catch (Exception e) {
			// Any failure, including one from the task service or the rule, is logged and stored
			// as a task error. The error uses code POP.017.0101, localized with the rule URI as
			// its argument. A failure while recording it is only logged.
			logger.warn(e.getMessage(), e);
			try {
				String errorMessage = PortalSystem.localizeMessage(TaskUi.class, "POP.017.0101",
						new Object[] { String.valueOf(ruleURI) }, false);
				m_taskMechanics.setTaskError(ruleURI, taskURI, "POP.017.0101", errorMessage, e);
			} catch (PortalException pe) {
				logger.warn(pe.getMessage(), pe);
			}
		} finally {
			// This runs on every path, including the early returns. It releases the context and
			// clears the current task URI that was set above.
			try {
				TaskFacesHelper.releaseTaskRuleContext(taskRuleContext);
			} catch (PortalException e) {
				logger.warn(e.getMessage(), e);
			}
			TaskHelper.setCurrentTaskURI(null);
		}
	}
}
