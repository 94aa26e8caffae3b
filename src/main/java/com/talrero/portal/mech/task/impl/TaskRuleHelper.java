/*
 * Static helpers for applying rules to tasks. The add and remove helpers keep a task's
 * processedRulesList up to date with a check-then-lock pattern: a lock-free read decides whether
 * anything would change, then the task is read again under its cluster lock and written, with the
 * update attributed to its last modifier. evaluateRule checks a rule's condition or computes its
 * result against a TaskRuleContext, and times the work with PerfUtil.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.comparator.MatchesComparator;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskUpdateContext;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.lock.IClusterLock;
import com.talrero.rtl.util.PerfUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

public class TaskRuleHelper {
	private static Logger logger = LoggingUtils.getLogger("task", TaskRuleHelper.class);

	public static void addProcessedRules(IURI taskURI, List<IThingID> addRules)
			throws PortalException {
		// An empty list returns before the task is loaded or locked.
		if (addRules.size() <= 0) {
			return;
		}
		ITask currentTask = TaskHelper.getTaskService().getTask(taskURI);
		if (currentTask == null) {
			return;
		}
		List<IThingID> rules = new ArrayList<IThingID>(currentTask.getProcessedRulesList());
		// addAll returns true for any non-empty input and does not skip rules already present, so
		// [A] plus [A] becomes [A, A].
		boolean found = rules.addAll(addRules);
		if (found) {
			if (logger.isDebugEnabled()) {
				logger.debug("Adding processed rules to task: " + taskURI + " rules: " + addRules);
			}
			// The update happens under the task's cluster lock and is attributed to the task's
			// last modifier. The list is read again under the lock before it is written.
			try (IClusterLock lock = TaskHelper.acquireTaskLock(taskURI)) {
				// The task is read again under the lock so that changes made after the first read
				// are kept rather than overwritten.
				currentTask = TaskHelper.getTaskService().getTask(taskURI);
				if (currentTask == null) {
					return;
				}
				rules = new ArrayList<IThingID>(currentTask.getProcessedRulesList());
				rules.addAll(addRules);
				IURI sourceURI = currentTask.getLastModifiedBy();
				ITaskUpdateContext tuc = TaskHelper.getTaskService().createUpdateContext(
						sourceURI, taskURI);
				// Only processedRulesList is written, through an update context sourced from the
				// task's last modifier.
				TaskHelper.getTaskService().updateTask(tuc,
						Collections.singletonMap("processedRulesList", rules), true);
			}
		}
	}

	public static void removeProcessedRules(IURI taskURI, List<IThingID> removeRules)
			throws PortalException {
		if (removeRules.size() <= 0) {
			return;
		}
		ITask currentTask = TaskHelper.getTaskService().getTask(taskURI);
		if (currentTask == null) {
			return;
		}
		List<IThingID> rules = new ArrayList<IThingID>(currentTask.getProcessedRulesList());
		// removeAll drops every occurrence, so [A, B, A] minus [A] gives [B]. If none are present,
		// no lock is taken and nothing is written.
		boolean found = rules.removeAll(removeRules);
		if (found) {
			if (logger.isDebugEnabled()) {
				logger.debug("Removing processed rules from task: " + taskURI + " rules: "
						+ removeRules);
			}
			try (IClusterLock lock = TaskHelper.acquireTaskLock(taskURI)) {
				currentTask = TaskHelper.getTaskService().getTask(taskURI);
				if (currentTask == null) {
					return;
				}
				rules = new ArrayList<IThingID>(currentTask.getProcessedRulesList());
				// The check is repeated under the lock, and if the rules are already gone the
				// write is skipped.
				if (!rules.removeAll(removeRules)) {
					return;
				}
				IURI sourceURI = currentTask.getLastModifiedBy();
				ITaskUpdateContext tuc = TaskHelper.getTaskService().createUpdateContext(
						sourceURI, taskURI);
				TaskHelper.getTaskService().updateTask(tuc,
						Collections.singletonMap("processedRulesList", rules), true);
			}
		}
	}

	/**
	 * With evalCondition set, it returns the condition's Boolean when the rule must execute, and
	 * otherwise true only for a filter rule. Without evalCondition, it returns the rule's result,
	 * or null when the rule need not execute. It also returns null when the context is null.
	 */
	public static Object evaluateRule(TaskRuleContext taskRuleContext, IURI ruleURI, IURI taskURI,
			boolean evalCondition) throws PortalException, RuleException {
		if (taskRuleContext == null) {
			logger.warn("Cannot evaluate rule for taskURI:  " + taskURI + " with ruleURI "
					+ ruleURI + ", task rule context is null");
			return null;
		}

		IRule rule = TaskHelper.getRule(ruleURI);
		// ruleURI must be an IThingID; its thing's name labels the PerfUtil action, for example
		// "rule:" followed by that name.
		String action = ((IThingID) ruleURI).getThing().getName();

		Object perfToken = PerfUtil.actionInit("Task", "rule:" + action);
		PerfUtil.actionStart(perfToken);
		try {
			ITask task = TaskHelper.getTaskService().getTask(taskURI);

			boolean executeRule = TaskHelper.needExecuteRule(task, rule);

			IRuleContext ruleContext = taskRuleContext.getRuleContext();

			if (evalCondition) {
				if (executeRule) {
					// Reverse argument order is switched on only around the condition and reset in
					// finally, so it does not stay on after a throw.
					MatchesComparator.setArgumentsReverseOrder(true);
					try {
						return Boolean.valueOf(rule.evaluateCondition(ruleContext));
					} finally {
						MatchesComparator.setArgumentsReverseOrder(false);
					}
				}
				String ruleType = (String) rule.getAttributes().get("ruleType");
				return Boolean.valueOf("filter".equals(ruleType));
			}

			if (!executeRule) {
				return null;
			}
			return rule.evaluateResult(ruleContext);
		} finally {
			// Ending the action in finally covers both early returns and exceptions.
			PerfUtil.actionEnd(perfToken);
		}
	}
}
