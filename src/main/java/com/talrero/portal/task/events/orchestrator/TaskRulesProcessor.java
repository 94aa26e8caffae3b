/*
 * Evaluates schedule rules against tasks and fires timed task events when a rule's condition
 * holds. processScheduleEntry resolves the rule and the task from a schedule entry's database ids
 * and checks that the rule is enabled, the task exists, its application is available and its state
 * allows updates, then hands off to runScheduleHandlerImpl. That method decides whether a full
 * condition evaluation is needed, builds a faces-backed rule context for the task, and rejects
 * event-type rules that already fired. It then writes an audit entry, records the rule as
 * processed and fires the timed event through TaskMechanics. Static helpers compute a rule's fire
 * time, evaluate a rule without its current-time comparison, and check business-calendar bean
 * bindings before evaluation. Each rule context is released in a finally block, and the current
 * task URI set on TaskHelper is cleared the same way.
 */
package com.talrero.portal.task.events.orchestrator;

import com.sun.faces.application.ApplicationAssociate;
import com.sun.faces.mgbean.BeanBuilder;
import com.sun.faces.mgbean.BeanManager;
import com.sun.faces.mgbean.ManagedBeanInfo;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.task.TaskBusinessCalendarModel;
import com.talrero.caf.rules.IBindingExpression;
import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.IRuleParser;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.RuleBuilder;
import com.talrero.caf.rules.impl.comparator.LessThenComparator;
import com.talrero.caf.rules.impl.constant.BindingExpressionConstant;
import com.talrero.caf.rules.impl.constant.BooleanConstant;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.task.impl.TaskFacesHelper;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.mech.task.impl.TaskMechanics;
import com.talrero.portal.mech.task.impl.TaskRuleContext;
import com.talrero.portal.mech.task.impl.TaskRuleHelper;
import com.talrero.portal.mech.task.impl.TaskTimedEventHandler;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.impl.TaskView;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;
import com.talrero.rtl.process.ShutdownManager;
import com.talrero.rtl.util.PerfUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;

/**
 * Lazily created singleton whose instance methods share the TaskMechanics looked up in the
 * constructor; most helpers are static and need no instance.
 */
public class TaskRulesProcessor {
	private static Logger logger = LoggingUtils.getLogger("TaskEventOrchestrator", TaskRulesProcessor.class);

	/**
	 * get_term_from_rule and isCurrentTimeBinding match this text exactly with equals, so any
	 * other spelling of the current-time binding is not recognised as the time side of a
	 * comparison.
	 */
	private static String BINDING_CURRENT_TIME = "#{System.currentDateTime}";
	
	/**
	 * Read once at class load; when false, canUpdateNonActiveTask rejects tasks whose status is in
	 * TaskTimedEventHandler.IMMUTABLE_TASK_STATES.
	 */
	private static final boolean updateCompletedTask = TaskMechanics.UPDATE_COMPLETED_TASK; 

	/**
	 * checkDateTimeBindings compares property names to this case-insensitively; this property only
	 * has to resolve to a non-null value, while every other name from DT_PROPS must resolve to an
	 * integer.
	 */
	private static final String PROP_BASE_DATE = "baseDateTime";
	/**
	 * getDateTimePropertyValues keeps only managed properties whose names are in this list, using
	 * the case-sensitive List.contains.
	 */
	private static final List<String> DT_PROPS = Arrays.asList(
			"baseDateTime", "workdays", "workhours", "workminutes");
	
	/**
	 * Shared by every call; runScheduleHandlerImpl brackets each run with actionStart and
	 * actionEnd on this token.
	 */
	static Object perfToken = PerfUtil.actionInit("Task", "TaskRulesProcessor.execute");
	
	static TaskRulesProcessor instance;
	
	/**
	 * Used only to fire the timed event; it stays null when the constructor's lookup throws.
	 */
	private TaskMechanics taskMechanics;
	
	/**
	 * A PortalException from the mechanics lookup is printed, not thrown, so construction always
	 * completes.
	 */
	private TaskRulesProcessor() {
		try {
			IMechanicsManager mm =  PortalSystem.getComponentProvider(IMechanicsManager.class);
			taskMechanics = (TaskMechanics) mm.getMechanics("task");
		} catch (PortalException e) {
			e.printStackTrace();
		}
	}
	
	public static TaskRulesProcessor getInstance() {
		if (instance == null) 
			instance = new TaskRulesProcessor();
		
		return instance;
	}
	
	/**
	 * Returns true only when runScheduleHandlerImpl fires an event. A null entry, a disabled rule,
	 * a task missing from the task service or an unavailable task application give false. A
	 * missing rule URI or task thing throws TaskOrchestratorException, and canUpdateNonActiveTask
	 * throws for a task in an immutable state. A PortalException is logged and also gives false.
	 */
	public boolean processScheduleEntry(ScheduleEntry e) 
			throws TaskOrchestratorException {
		
		boolean eventFired = false;
			
		if (e == null) {
			logger.warn("processScheduleEntry - no entry passed for evaluation");
			return false;
		}
		
		IURI ruleURI = TaskHelper.getURI(e.getRuleID());
		try {
			
			if (ruleURI == null) {
				if (logger.isDebugEnabled()) {
					logger.debug(String.format("Could not get URI for rule, dbid " + e.getRuleID()));
				}
				throw new TaskOrchestratorException("Could not get URI for rule, dbid " + e.getRuleID());
			}
			
			IRule rule = TaskHelper.getRule(ruleURI);
			
			// The IThingID form of the rule is what the enabled check, the processed-rules list
			// and the always-fire lookup work with.
			IThingID ruleID = (IThingID) PortalSystem.getPortalSystem().acquireURI(ruleURI.toString());
			
			IURI taskURI = TaskHelper.getURI(e.getTaskID());
			IThingID taskThingID = TaskHelper.getThingID(taskURI);
			IThing taskThing = null;
			// The thing is fetched only for a valid id; otherwise taskThing stays null and the
			// check below throws.
			if (taskThingID != null && taskThingID.isValid()) {
				taskThing = taskThingID.getThing();
			}
			
			ITask task = TaskHelper.getTaskService().getTask(taskURI);
			
			int taskID = e.getTaskID();
			
			if (!TaskHelper.isRuleEnabled(ruleID)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Rule " + ruleID
								+ " is not enabled, schedule entry not processed");
				}
				return false;
			}
			
			// A missing task thing counts as an error and throws, while a task the task service
			// cannot return, or whose application is unavailable, is skipped quietly with false.
			if (taskThingID == null || taskThing == null) {
				logger.info(String.format("Could not find task %d for scheduleID %d", e.getTaskID(), e.getRuleID()));
				throw new TaskOrchestratorException(String.format("Could not find task %d for scheduleID %d", e.getTaskID(), e.getRuleID()));
			} else if (task == null) {
				return false;
			} else if (!TaskOrchestratorUtil.isTaskAppAvaliable(task.getTaskDefinitionURI())) {
				return false;
			}
			
			// canUpdateNonActiveTask either returns true or throws, so an immutable task ends this
			// call with an exception, not with false.
			if (canUpdateNonActiveTask(task, ruleID, taskID, updateCompletedTask)) {
				eventFired = runScheduleHandlerImpl(ruleID, rule, taskURI);
			}
			
		} 
		catch (PortalException ex) {
			logger.error(ex.getMessage(), ex);
		}

		return eventFired;
	}
	
	protected boolean runScheduleHandlerImpl(IThingID ruleID, IRule rule, IURI taskURI)
					throws TaskOrchestratorException {
		boolean eventFired = false;
			
		// Returning before actionStart keeps the perf start and end calls paired, since actionEnd
		// runs only in the finally of the try that follows.
		if (ShutdownManager.isShuttingDown())
			return false;
		
		TaskRuleContext taskRuleContext = null;
		PerfUtil.actionStart(perfToken);
		
		try {
			Map<String, Object> attributes = rule.getAttributes();
			try {
				
				// Computed from the rule's structure alone, before any task state is loaded.
				boolean needsRuleConditionEval = needsRuleConditionEvaluation(rule);
				
				// Cleared again in the inner finally, on every path including early returns and
				// exceptions.
				TaskHelper.setCurrentTaskURI(taskURI);
				
				ITask task = TaskHelper.getTaskService().getTask(taskURI);
				
				if (task == null) {
					logger.warn(String.format("Could not find task with URI %s", taskURI.toString()));
					throw new TaskOrchestratorException(String.format("Could not find task with URI %s", taskURI.toString()));
				}
				
				// The cast assumes the task service returns a TaskView; a ClassCastException would
				// end in the generic catch below, be logged, and give false.
				String diag_taskID = ((TaskView)task).getTaskID();
				int diag_ruleID = getDbID(ruleID);
				
				boolean needExecute = TaskHelper.needExecuteRule(task, rule);
				if (!needExecute) {
					if (logger.isTraceEnabled()) {
						StringBuilder sb = new StringBuilder("Should not execute rule ");
						sb.append(diag_ruleID).append(" for task ").append(diag_taskID);
						logger.trace(sb.toString());
					}
					return false;
				}
				
				// Starts as true, so when the rule has the simple expireDate-before-now shape the
				// condition counts as met without being evaluated.
				Boolean ruleConditionIsTrue = true;
				if (needsRuleConditionEval) {
					// A context is built only for full evaluation; this method owns it and
					// releases it in the inner finally.
					taskRuleContext = createRuleContext(task);
					if (taskRuleContext == null) {
						logger.warn("Could not create rule context for task " + ((TaskView)task).getTaskID());
						return false;
					}
					
					// Any evaluation failure, including a non-Boolean result, is logged only at
					// debug level and gives false, so the event is not fired.
					try {
						ruleConditionIsTrue = (Boolean) TaskRuleHelper
								.evaluateRule(taskRuleContext, ruleID, taskURI, true);
					}
					catch (Exception ex) {
						if (logger.isDebugEnabled()) {
							logger.debug("Full evaluation failed for rule " + diag_ruleID + " for task " + diag_taskID + ": " + ex.getMessage());
						}
						return false;
					}
				}
				
				// Only rules with an eventType attribute or a global task type are checked
				// against, and added to, the task's processed-rules list.
				boolean isGlobalScheduleRule = TaskOrchestratorUtil.hasGlobalTaskType(attributes);
				boolean hasEventType = attributes.containsKey("eventType") || isGlobalScheduleRule;
				
				boolean ruleAlreadyFired = false;
				if (hasEventType) {
					ruleAlreadyFired = isEventAlreadyFired(task, ruleID);
				}
				
				if (logger.isTraceEnabled()) {
					StringBuilder sb = new StringBuilder();
					sb.append("Task ").append(diag_taskID).append(", rule ").append(diag_ruleID);
					sb.append(" -> hasEventType ").append(hasEventType)
					.append("; needsRuleConditionEval ").append(needsRuleConditionEval)
					.append("; ruleConditionIsTrue ").append(ruleConditionIsTrue)
					.append("; ruleAlreadyFiredOrAlwaysFire ").append(ruleAlreadyFired);
					
					logger.trace(sb.toString());
				}
						
				if (ruleConditionIsTrue) {

					// The exception is rethrown by both catch blocks, so the caller sees it, while
					// the finally blocks still release the context, clear the task URI and end the
					// perf action.
					if (ruleAlreadyFired) {
						if (logger.isDebugEnabled()) {
							logger.debug("Rule has already been fired for task " 
								+ diag_taskID  + ", rule " + diag_ruleID);
						}
						
						throw new TaskOrchestratorException("The event has already been fired");
					}
					
					if (logger.isDebugEnabled()) {
						logger.debug("Task schedule rule ["
								+ diag_ruleID + "] fired for task [" + diag_taskID + "]");
					}
					
					// The audit entry and the processed-rules update both happen before the task
					// state is checked again below, so they are already done if that check throws.
					TaskHelper.getTaskAuditService().createNewAuditEntry(taskURI, ruleID, 11,
							Collections.emptyMap());
					
					// Always-fire rules are never recorded, which matches isEventAlreadyFired
					// returning false for them.
					if (hasEventType && !isAlwaysFireRule(ruleID)) {
						// record the rule as processed so the event is not fired again for this task
						TaskRuleHelper.addProcessedRules(taskURI, Collections.singletonList(ruleID));
					}
					
					logger.info("Firing event for " + taskURI + " ; rule " + ruleID);
					
					// The status is checked again on the task loaded in this method; if it throws,
					// eventFired stays false and the exception reaches the caller.
					int taskID = TaskHelper.getThingID(taskURI).getDbID();
					if (canUpdateNonActiveTask(task, ruleID, taskID, updateCompletedTask)) {
						taskMechanics.fireTaskTimedEvent(taskURI,1, ruleID);
					}
					eventFired = true;
					
				} else {
					// just logging output
					printRuleDebug(ruleID, diag_taskID, taskRuleContext);
				}	
			} catch (TaskOrchestratorException toe) {
				// Rethrown so the generic catch below does not swallow it; any other exception is
				// logged, unless the system is shutting down, and the method returns false.
				throw toe;
			} catch (Exception e) {
				if (!ShutdownManager.isShuttingDown())
					logger.error(e.getMessage(), e);
			} finally {
				// Errors while releasing are ignored so they cannot hide the result or an
				// exception already being thrown.
				if (taskRuleContext != null) {
					try {
						TaskFacesHelper
								.releaseTaskRuleContext(taskRuleContext);
					} catch (Exception e) {
					}
				}
				TaskHelper.setCurrentTaskURI(null);
			}
			
			if (logger.isDebugEnabled()) {
				logger.debug("Schedule event for rule [" + ruleID
						+ "] exiting handler");
			}
		} catch (TaskOrchestratorException toe) {
			throw toe;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		finally {
			PerfUtil.actionEnd(perfToken);
		}

		return eventFired;
	}
	
	/**
	 * Static synchronized, so calls from all threads take the class lock. Returns true or throws;
	 * with canUpdateCompletedTask true the status is not checked. Example: with the flag false and
	 * a status in IMMUTABLE_TASK_STATES, the exception names the task and rule ids.
	 */
	private static synchronized boolean canUpdateNonActiveTask(ITask task, IThingID ruleID, 
			int taskID, boolean canUpdateCompletedTask)
		throws TaskOrchestratorException, PortalException {
		
		if (!canUpdateCompletedTask &&
			TaskTimedEventHandler.IMMUTABLE_TASK_STATES.contains(task.getStatus())) {
			if (logger.isDebugEnabled()) {
				logger.debug("Skipping event for rule [ "
						+ getDbID(ruleID) + "]. Task ["+taskID+"] is in not active state.");
			}
			throw new TaskOrchestratorException(
				String.format("Task %d is not in active state, not firing event for rule %d", 
						taskID, ruleID.getDbID()));
		}
		
		return true;
	}
	
	/**
	 * Always-fire rules never count as fired. Otherwise the check is membership of the rule id in
	 * the task's processed-rules list, which relies on the IThingID equals method.
	 */
	public static boolean isEventAlreadyFired(ITask task, IThingID ruleID) throws PortalException {
		if (isAlwaysFireRule(ruleID)) {
			if (logger.isDebugEnabled()) {
				logger.debug("Rule configured to always fire - " + ruleID);
			}
			return false;
		}
		
		List<?> processedRules = task.getProcessedRulesList();
		return processedRules.contains(ruleID);
	
	}

	/**
	 * Evaluates the rule minus its current-time comparison, built by evaluateOtherConditions,
	 * against a fresh context for the task. Any failure, including a context that cannot be built,
	 * gives false, and the context is always released.
	 */
	public static boolean checkRuleExtraConditions(ITask task, IThingID ruleID) {
		IURI taskURI = null;
		TaskRuleContext ctx = null;
		try {
			
			taskURI = task.getURI();
			IRule rule = TaskHelper.getRule(ruleID);
			
			ctx = createRuleContext(task);
			if (ctx == null) {
				return false;
			}
				
			IRule strippedRule = evaluateOtherConditions(rule);
			
			boolean result = strippedRule.evaluateCondition(ctx.getRuleContext());
			if (logger.isTraceEnabled()) {
				logger.trace("checkRuleConditionStripped " + result + " for task " + taskURI + " rule " + ruleID);
			}
			return result;
		}
		catch (Exception re) {
			if (logger.isDebugEnabled()) {
				logger.debug("Could not evaluate rule extra conditions" 
						+ " for task uri " + taskURI, re);
			}
			return false;
		}
		finally {
			if (ctx != null) {
				try {
					TaskFacesHelper.releaseTaskRuleContext(ctx);
				} catch (Exception e) { }
			}
		}
	}
	
	/**
	 * Reads the alwaysFire attribute as a String; Boolean.valueOf is true only for "true" in any
	 * letter case, so "yes" or an absent attribute give false.
	 */
	public static boolean isAlwaysFireRule(IThingID ruleID) throws PortalException {
		IRule rule = TaskHelper.getRule(ruleID);
		Map<String, Object> attributes = rule.getAttributes();
		String alwaysFirePropVal = (String) attributes.get("alwaysFire");
		return alwaysFirePropVal != null ? Boolean.valueOf(alwaysFirePropVal) : false;
	}
	
	/**
	 * Resolves the database id to a URI and then to a thing id; if either lookup gives null, the
	 * rule is treated as not always-fire.
	 */
	public static boolean isAlwaysFireRule(int ruleId) throws PortalException {
		IURI ruleURI = TaskHelper.getURI(ruleId);
		IThingID ruleThing = ruleURI != null ? TaskHelper.getThingID(ruleURI) : null; 

		if (ruleThing != null) {
			return isAlwaysFireRule(ruleThing);
		} else return false;
	}
	
	/**
	 * Returns null for a null task, a failed context init or any Throwable while loading task
	 * data. In the last case it releases the context itself; on success the caller owns the
	 * context and must release it. The faces context gets the current task, its extended info and
	 * its parent and child task info.
	 */
	private static TaskRuleContext createRuleContext(ITask task) throws PortalException {
		
		if (task == null)
			return null;

		TaskRuleContext taskRuleContext = TaskFacesHelper.initTaskRuleContext(task.getTaskDefinitionURI());
		if (taskRuleContext == null) {
			return null;
		}
		
		IURI taskURI = task.getURI();
		
		String taskID = ((TaskView)task).getTaskID();
		String taskDefID = ((TaskView)task).getTaskDefinitionName();
		
		ITaskDefinition taskDef = TaskOrchestratorUtil.getTaskTypeDefinition(task.getTaskDefinitionURI());
		// The type description is used only in the warning logged when task data cannot be loaded.
		String taskType = taskDef != null ?
				taskDef.getTaskTypeID()+" [app "+taskDef.getTaskApplicationName()+"]" : taskDefID;
		
		StringBuilder sb = new StringBuilder();
		sb.append("taskID -> ").append(taskID).append("; ");
		sb.append("taskType -> ").append(taskType);
		
		try {
			ITaskData taskData = (ITaskData)TaskHelper.getTaskService().getTaskData(taskURI, true, TaskHelper.getClassLoader(task));
			
			TaskFacesHelper.setTaskFacesContextTaskInfo(taskRuleContext.getFacesContext(),
					"currentTask", task, taskData);
			TaskFacesHelper.setTaskFacesContextExtendedTaskInfo(taskRuleContext.getFacesContext(), 
					"currentTaskExtended",	task, taskData);
			TaskFacesHelper.setTaskFacesContextParentTaskInfo(taskRuleContext.getFacesContext(), taskURI);
			TaskFacesHelper.setTaskFacesContextChildTaskInfo(taskRuleContext.getFacesContext(), taskURI);
			
			return taskRuleContext;
		} catch (Throwable t) {
			sb.append("error -> ").append(t.getMessage());
			logger.warn("Could not deserialize task data -> " + sb.toString());
			try {
				TaskFacesHelper.releaseTaskRuleContext(taskRuleContext);
			} catch (Exception e) { }
			return null;
		}
	}

	/**
	 * Returns the value of the non-time side of the rule's first comparison, or null when the rule
	 * does not match that shape, the bindings are not ready, or anything throws. Example: for
	 * "#{currentTask.taskInfo.expireDate} < #{System.currentDateTime} AND true",
	 * get_term_from_rule returns the expireDate term and its evaluated value is returned.
	 */
	public static Object evaluateRuleFireTime(ITask task, IRule rule, int taskId, int ruleId) {
		TaskRuleContext taskRuleContext = null;
		try {
			TaskHelper.setCurrentTaskURI(task.getURI());
			
			taskRuleContext = createRuleContext(task);
			
			ITerm condition = get_term_from_rule(rule);
			
			// A context created for a rule without a matching term is still released in the
			// finally.
			if (condition != null && taskRuleContext != null) {
				if (checkDateTimeBindings(condition, taskRuleContext, taskId, ruleId, task)) {
					return condition.evaluate(taskRuleContext.getRuleContext());
				}
				else {
					if (logger.isDebugEnabled()) {
						logger.debug("Not all date/time bindings are satisfied, will not evaluate rule " + ruleId + " for task " + taskId);
					}
				}
			}
			else if (logger.isDebugEnabled()) {
				logger.debug("No suitable fire rule time condition found for rule " + ruleId + ", task " + taskId);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		finally {
			if (taskRuleContext != null) {
				try {
					TaskFacesHelper.releaseTaskRuleContext(taskRuleContext);
				} catch (Exception e) { }
			}
			TaskHelper.setCurrentTaskURI(null);
		}

		return null;
	}

	/**
	 * Matches only a top-level "and" with exactly two terms whose first term has exactly two
	 * operands, one being the current-time binding and the other a BindingExpressionConstant. The
	 * operand that is not the current time is returned. Unlike needsRuleConditionEvaluation, the
	 * comparator type is not checked here.
	 */
	private static ITerm get_term_from_rule(IRule rule) throws RuleException {
		ITerm conditionTerm = rule.getConditionTerm();
		if ("and".equals(conditionTerm.getTermDef().getID())) {
			List<ITerm> termList = new ArrayList<ITerm>(conditionTerm.getTerms());
			if (termList.size() == 2) {
				ITerm expireTerm = termList.get(0);
				List<ITerm> expireTerms = new ArrayList<ITerm>(expireTerm.getTerms());
				if (expireTerms.size() == 2) {
					ITerm expireLeftTerm = expireTerms.get(0);
					ITerm expireRightTerm = expireTerms.get(1);
					if (isCurrentTimeBinding(expireLeftTerm) &&
						expireRightTerm instanceof BindingExpressionConstant) {
						return expireRightTerm;
					}
					else if (isCurrentTimeBinding(expireRightTerm) &&
							expireLeftTerm instanceof BindingExpressionConstant) {
							return expireLeftTerm;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Builds a new "and" rule with the original attributes, holding each top-level term except one
	 * whose direct subterms include the current-time comparison operand. Example: "A <
	 * #{System.currentDateTime} AND flag" becomes "AND(flag)". The original rule's terms are added
	 * to the new rule, not copied.
	 */
	public static IRule evaluateOtherConditions(IRule rule) 
		throws RuleException, PortalException {
		
		IRuleBuilder builder = TaskHelper.getRuleBuilder();
		IRule tempRule = builder.createRule();
		tempRule.getAttributes().putAll(rule.getAttributes());
		
		ITermDef termDef = builder.getLogicalOpDef("and");
		ITerm andTerm = builder.createTerm(termDef);
		tempRule.setConditionTerm(andTerm);
		
		ITerm dateTimeTerm = get_term_from_rule(rule);
		
		ITerm fullCondition = rule.getConditionTerm();
		Collection<ITerm> termList = fullCondition.getTerms();
		// top level terms, System.currentDateTime is expected to be inside 
		for (ITerm term : termList) {
			Collection<ITerm> subTerms = term.getTerms();
			if (subTerms.contains(dateTimeTerm))
				continue;
			
			andTerm.add(term);
		}
		
		return tempRule;
	}
	
	private static boolean isCurrentTimeBinding(ITerm term) throws RuleException {
		if (term instanceof BindingExpressionConstant) {
			return (BINDING_CURRENT_TIME.equals(((BindingExpressionConstant)term).getConstant()));
		}
		return false;
	}

	// no full evaluation is needed for the plain "expireDate < current time AND boolean constant" rule
	protected boolean needsRuleConditionEvaluation(IRule rule) throws Exception {	
		// Stays true unless the condition is exactly an "and" of two terms: a LessThenComparator
		// of the expireDate binding on the left and the current-time binding on the right, then a
		// BooleanConstant. The constant's value is not inspected, and swapped operands still need
		// full evaluation.
		boolean needEval = true;
		
		ITerm conditionTerm = rule.getConditionTerm();
		if ("and".equals(conditionTerm.getTermDef().getID())) {
			List<ITerm> termList = new ArrayList<ITerm>(conditionTerm.getTerms());
			if (termList.size() == 2) {
				ITerm expireTerm = termList.get(0);
				
				if (expireTerm instanceof LessThenComparator) {
					List<ITerm> expireTerms = new ArrayList<ITerm>(expireTerm.getTerms());
									
					if (expireTerms.size() == 2) {
						ITerm expireLeftTerm = expireTerms.get(0);
						if (expireLeftTerm instanceof BindingExpressionConstant) {
							BindingExpressionConstant expireLeftExp = (BindingExpressionConstant)expireLeftTerm;
							if (expireLeftExp.getConstant().equals("#{currentTask.taskInfo.expireDate}")) {
								ITerm expireTermRight = expireTerms.get(1);
								if (expireTermRight instanceof BindingExpressionConstant) {
									BindingExpressionConstant expireRightExp = (BindingExpressionConstant)expireTermRight;
									if (expireRightExp.getConstant().equals("#{System.currentDateTime}")) {
										ITerm additionalConditionTerm = termList.get(1);
										if (additionalConditionTerm instanceof BooleanConstant) {
											needEval = false;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return needEval;
	}
	
	/**
	 * Trace output only. It is reached only after a full evaluation returned false, so ctx has
	 * been created by then; any error here is downgraded to a warning.
	 */
	private static void printRuleDebug(IThingID ruleURI, String taskID, TaskRuleContext ctx) {
		try {
			if (logger.isTraceEnabled()) {
				IRule rule = TaskHelper.getRule(ruleURI);
				ITerm conditionTerm = rule.getConditionTerm();
				Collection<ITerm> terms = conditionTerm.getTerms();
				
				StringBuilder sb = new StringBuilder();
				sb.append("Unsuccessfull full eval for Task ").append(taskID).append(" Rule ")
					.append(getDbID(ruleURI)).append(": ");
				
				for (ITerm term : terms) {
					printTerm(sb, term, ctx.getRuleContext());
				}
				
				logger.trace(sb.toString());
			}
		}
		catch (Exception ex) {
			logger.warn("Failed to debug print rule -> " + ex.getMessage());
		}

	}
	
	/**
	 * Depth-first: each term is printed as "[expression -> "value"]", using the raw binding text
	 * for binding expressions and the description for other terms. A failed evaluation appends
	 * ERROR and the walk still goes on to the children.
	 */
	private static void printTerm(StringBuilder sb, ITerm term, IRuleContext ctx) throws RuleException {
		
		Object desc = term instanceof IBindingExpression ? 
				((IBindingExpression)term).getConstant() : term.getDescription();
		sb.append("[").append(desc).append(" -> ");
		
		try {
			Object res = term.evaluate(ctx);
			sb.append('"').append(res).append('"').append("]");
		}
		catch (Exception ex) {
			sb.append("ERROR").append("]");
			logger.warn("PrintTerm failed", ex);
		}
		
		Collection<ITerm> terms = term.getTerms();
		for (ITerm each : terms) {
			printTerm(sb, each, ctx);
		}
	}
	
	/**
	 * Passes in TE library mode, for terms that are not binding expressions, and for bindings on
	 * currentTask. Otherwise every date/time property configured on the named managed bean must
	 * resolve in the rule context, and the first one that fails gives false. Example:
	 * "#{calendar.resultDateTime}" checks the bean "calendar".
	 */
	private static boolean checkDateTimeBindings(ITerm term, TaskRuleContext ctx, 
			int taskId, int ruleId, ITask task) throws RuleException {

		if (PortalSystem.isTELibrary())
			return true;
		
		if (term instanceof BindingExpressionConstant) {
			BindingExpressionConstant exp = (BindingExpressionConstant)term;
			String managedBeanName = getBeanName(exp.getConstant().toString());
			if (managedBeanName != null) {
				Map<String, String> propValues = getDateTimePropertyValues(ctx.getFacesContext(), managedBeanName, taskId, ruleId);
				
				for (Map.Entry<String, String> prop : propValues.entrySet()) {
					if (PROP_BASE_DATE.equalsIgnoreCase(prop.getKey())) {
						 Object baseTime = getResolvedProperty(ctx.getRuleContext(), prop.getValue());
						 if (baseTime == null) {
							 if (logger.isDebugEnabled()) {
								 logger.debug("checkDateTimeBindings unsuccessfull, base time is null, "
												 + "expression " + prop.getValue() + " for " + prop.getKey());
							 }
							 return false;
						 }
					}
					else {
						// other integer props like Workhours/Workdays/Workminutes

						if (!isResolvedToInteger(ctx.getRuleContext(), prop.getValue())) {
							if (logger.isDebugEnabled()) {
								logger.debug("checkDateTimeBindings unsuccessfull, "
										+ "expression " + prop.getValue() + " for " + prop.getKey());
							}
							return false;
						}
					}
				}
		
				logger.trace("checkDateTimeBindings OK for bean " + managedBeanName);
				// The runtime bean state is logged only after all checks pass, and only at trace
				// level.
				printRuntimeCalendarBean(ctx.getFacesContext(), managedBeanName, taskId, ruleId, task);
			}
		}
		return true;
	}
	
	/**
	 * Strips "#{" and takes the text up to the first dot, or up to the closing brace when there is
	 * no dot; unwrapped text is returned as is. Example: "#{calendar.resultDateTime}" gives
	 * "calendar", and "#{currentTask.taskInfo.expireDate}" gives null because currentTask is not a
	 * calendar bean.
	 */
	private static String getBeanName(String expression) {
		String result = expression;
		
		if (expression.startsWith("#{") && expression.endsWith("}")) {
			int firstDot = expression.indexOf('.');
			if (firstDot != -1)
				result = expression.substring(2, firstDot);
			else
				result = expression.substring(2, expression.indexOf('}'));
		}

		return "currentTask".equalsIgnoreCase(result) ? null : result;
	}
	
	private static Map<String, String> getDateTimePropertyValues(FacesContext ctx, String beanName,
		int taskId, int ruleId) {
		
		// Insertion order follows the bean's configuration, which sets the order in which
		// checkDateTimeBindings tests properties. An empty map, because there is no bean manager
		// or the bean is not registered, makes that check pass.
		Map<String, String> result = new LinkedHashMap<String, String>();
		
		// no bean manager lookup in TE library mode,
		// the properties are assumed to resolve fine
		if (PortalSystem.isTELibrary())
			return result;
		
		// Reads the static managed-bean configuration registered with the JSF implementation, not
		// a live bean instance.
		BeanManager mgr = ApplicationAssociate.getInstance(ctx.getExternalContext()).getBeanManager();
		if (mgr != null) {
			Map<String, BeanBuilder> beans = mgr.getRegisteredBeans();
			BeanBuilder b = beans.get(beanName);
			if (b != null) {
				
				List<ManagedBeanInfo.ManagedProperty> props = b.getManagedBeanInfo().getManagedProperties();
				
				printBeanConfigProperties(beanName, props, taskId, ruleId);
				
				for (ManagedBeanInfo.ManagedProperty each : props) {
					if (DT_PROPS.contains(each.getPropertyName())) {
						result.put(each.getPropertyName(), each.getPropertyValue());
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Lists every configured property of the bean, not just the date/time ones, and does nothing
	 * unless trace logging is on.
	 */
	private static void printBeanConfigProperties(String beanName, List<ManagedBeanInfo.ManagedProperty> props,
			int taskId, int ruleId) {
		
		if (!logger.isTraceEnabled()) 
			return;
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("TaskBusinessCalendarModel configuration for ").append(beanName).append(", taskId=").append(taskId)
		.append(", ruleId=").append(ruleId).append(": ");
		
		for (ManagedBeanInfo.ManagedProperty each : props) {
			sb.append(each.getPropertyName()).append(" -> ").append(each.getPropertyValue()).append("; ");
		}
		
		logger.trace(sb.toString());
		
	}
	
	/**
	 * Resolves the live bean by name through the faces context's EL resolver and assumes it is a
	 * TaskBusinessCalendarModel. Trace only, and skipped in TE library mode.
	 */
	private static void printRuntimeCalendarBean(FacesContext ctx, String beanName, int taskId, int ruleId, ITask task) {
		if (!logger.isTraceEnabled()) {
			return;
		}
			
		if (PortalSystem.isTELibrary()) {
			return;
		}
		
		ELContext elContext = ctx.getELContext();
		TaskBusinessCalendarModel bean = (TaskBusinessCalendarModel)
				elContext.getELResolver().getValue(elContext, null, beanName);
		
		StringBuilder sb = new StringBuilder();
		if (bean != null) {
			sb.append("Runtime BusinessCalendarModel Bean state for ").append(beanName)
			.append(", taskId=").append(taskId).append(", ruleId").append(ruleId);
			
			try {
				// A PortalException while reading the task dates is ignored and the bean state is
				// still logged.
				if (task != null) {
					sb.append(" createdDate -> ").append(task.getCreatedDate()).append("; ");
					sb.append(" lastModified -> ").append(task.getLastModifiedDate()).append("; ");				
				}
			}
			catch (PortalException ex) {
				
			}
			
			sb.append(" -> [");
			
			sb.append("BaseDate (startDate) -> ").append(bean.getBaseDateTime()).append("; ");
			sb.append("BaseAdjustment -> ").append(bean.getBaseAdjustment()).append("; ");
			sb.append("CorporateCalendar -> ").append(bean.getCorporateCalendar()).append("; ");
			sb.append("UserCalendar -> ").append(bean.getUserCalendar()).append("; ");
			sb.append("UseUserPersonalCalendar -> ").append(bean.isUseUserPersonalCalendar()).append("; ");
			
			sb.append("Workdays -> ").append(bean.getWorkdays()).append("; ");
			sb.append("Workhours -> ").append(bean.getWorkhours()).append("; ");
			sb.append("Workminutes -> ").append(bean.getWorkminutes()).append("; ");
			sb.append("ObjectInstance -> ").append(bean.toString()).append("; ");
			
			// getResultDateTime may throw, so its failure message is added to the log line instead
			// of aborting it.
			try {
				sb.append("ResultDateTime (schedule for when?) -> ").append(bean.getResultDateTime()).append("; ");
			}
			catch (Exception ex) {
				sb.append("ResultDateTime could not be depermined, reason " + ex.getMessage());
			}
		}
		else {
			sb.append("Could not get bean instance ").append(beanName)
			.append(" for task ").append(taskId).append(", rule ").append(ruleId);
		}
		
		logger.trace(sb.toString());
	}
	
	/**
	 * Resolves the expression and parses the text of the result as an int. Example: "8" gives
	 * true, "8.5" or a null result gives false. Parse, rule and content-provider exceptions also
	 * give false; other runtime exceptions propagate.
	 */
	private static boolean isResolvedToInteger(IRuleContext ctx, String expression) {
		try {
			Object res = getResolvedProperty(ctx, expression);
			if (res == null) {
				return false;
			}
			
			Integer.parseInt(res.toString());
			return true;
		} catch (java.lang.NumberFormatException e) {
			return false;
		} catch (RuleException e) {
			return false;
		} catch (ContentProviderException e) {
			return false;
		}
	}
	
	/**
	 * Parses the expression string into a term with a fresh RuleBuilder on each call, then
	 * evaluates it against the given rule context.
	 */
	private static Object getResolvedProperty(IRuleContext ctx, String expression) throws RuleException {
		IRuleBuilder ruleBuilder = new RuleBuilder();
		IRuleParser ruleParserInstance = ruleBuilder.getRuleParserInstance();
		ITerm term = ruleParserInstance.parseTerm(expression);			
		return term.evaluate(ctx);
	}
	
	/**
	 * Returns -1 for a null id so log messages can still be built.
	 */
	private static int getDbID(IThingID thing) {
		return thing != null ? thing.getDbID().intValue() : -1; 
	}
	
}
