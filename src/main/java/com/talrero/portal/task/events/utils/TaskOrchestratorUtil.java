package com.talrero.portal.task.events.utils;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.caf.rules.IRule;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskDefinitionService;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.lock.impl.SystemWideLockUtil;
import com.talrero.portal.task.events.orchestrator.ITaskOrchestratorStore;
import com.talrero.portal.task.events.orchestrator.ScheduleEntry;
import com.talrero.portal.task.events.orchestrator.TaskOrchestratorStoreFactory;
import com.talrero.portal.task.events.orchestrator.TaskRulesProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;

public class TaskOrchestratorUtil {
	private static final String TASK_DEFINITION_URI_ATTRIB = "taskDefinitionURI";
	private static final String GLOBAL_TASK_TYPE = "global.task.type";

	private static Logger logger = LoggingUtils.getLogger("TaskEventOrchestrator",TaskOrchestratorUtil.class);
	private static long LOCK_RETRY_INTERVAL = 10000;
	private static long MAX_LOCK_ATTEMPTS = 10;
	private static final String GLOBAL_TASK_DEFINITION_STORAGE = "task.global.scheduletask.rules.storage";
	/**
	 * Returns list of a list. It divides the given list into sub lists of size defined by given batchSize
	 * @param entries -
	 * @param batchSize - size of each sub list, last sub list may have entries less than batch size if list size is not a multiple of batch size
	 * @return list of list
	 */
	public static <T> List<List<T>> divideList(List<T> entries, int batchSize){
		List<List<T>> batches  = new LinkedList<List<T>>();

		// A null list yields an empty batch list; a batchSize of zero or less never advances i, so
		// callers must pass a positive size.
		if(entries != null){
			for (int i=0; i<entries.size(); i+=batchSize) {
				// Each batch is a subList view backed by entries, so changing entries structurally
				// afterwards invalidates the batches. Example: 7 entries with batchSize 3 give
				// views [0,3), [3,6), [6,7).
				batches.add(entries.subList(i, i + Math.min(batchSize, entries.size() - i)));
			}
		}

		return batches;
	}

	/**
	 * Checks if string is not empty or null
	 * @param str
	 * @return true if the entered string is not empty
	 */
	public static boolean isNotEmpty(String str) {
		// Whitespace-only strings count as empty, so "  " returns false here.
		return str != null && !str.trim().isEmpty();
	}

	/**
	 * Checks if string is empty or null
	 * @param str
	 * @return true if the string is empty
	 */
	public static boolean isEmpty(String str) {
		return !isNotEmpty(str);
	}

	/**
	 * Shifts local time by the offset kept by SystemWideLockUtil, so time comparisons across nodes
	 * use the database clock instead of each node's own clock.
	 */
	public static long getDbAdjustedTimeMs() {
		return System.currentTimeMillis() + SystemWideLockUtil.getDbTimeOffset();
	}


	/**
	 *
	 * ensures that TEO storage and enabled flags are configured.
	 * @param sourceProps - input properties, can be null
	 * @return - input properties (or new properties if input is null) merged with defaults.
	 */
	public static Properties getValidConfig(Properties sourceProps) {
		// When sourceProps is non-null the same object is returned and the defaults below are
		// written into the caller's instance; the putAll below copies the object onto itself.
		Properties result = (sourceProps != null) ? sourceProps:new Properties();
		if (sourceProps != null){
			result.putAll(sourceProps);
		}

		// Only absent keys get defaults, so an explicitly configured value, even an empty one, is
		// kept.
		if (! result.containsKey(TaskOrchestratorStoreFactory.getStoreConfigKey())){
			logger.info("Using default TEO storage " + TaskOrchestratorStoreFactory.getDefaultImplementation());
			result.put(TaskOrchestratorStoreFactory.getStoreConfigKey(), TaskOrchestratorStoreFactory.getDefaultImplementation());
		}

		if (! result.containsKey("task.orchestrator.enabled")){
			logger.info("Using defaults for TEO, enabled is " + true);
			result.put("task.orchestrator.enabled", String.valueOf(true));
		}
		if (!result.containsKey("task.orchestrator.paused")) {
			result.put("task.orchestrator.paused", String.valueOf(false));
		}

		return result;
	}


	/**
	 * @param task task definition for which rules needs to be returned
	 * @return - list of IThingIds for the rules storage
	 * @throws PortalException
	 */
	public static List<IThingID> getRules(ITaskDefinition task, boolean includeGlobStorage) throws PortalException{
		List<IThingID> ruleList = new ArrayList<>();

		// The set drops duplicate rule ids, but since it is a HashSet the resulting list order
		// does not follow the order returned by TaskHelper.
		Set<IThingID> set = new HashSet<>();
		List<IThingID> rules = TaskHelper.getRulesList((IThingID) task.getScheduleRulesFolderURI(),false,false);
		for (IThingID each : rules) {
			boolean added = set.add(each);
			if (added == false) {
				logger.warn("Duplicate rule list entry returned for thing " + each.getDbID());
			}
		}
		ruleList.addAll(set);
		if (includeGlobStorage){
			// Global rules are appended without going through the set, so one that is also in the
			// task's own folder appears twice.
			ruleList.addAll(getGlobalTaskScheduleRules());
		}
		return ruleList;
	}

	/**
	 * @param taskType task definition for which rules ids need to be returned
	 * @return - list of rule ids
	 * @throws PortalException
	 */
	public static List<Integer> getRuleIds(ITaskDefinition taskType, boolean includeGlobStorage) throws PortalException{
		List<Integer> result = new ArrayList<>();
		List<IThingID> rules = getRules(taskType,includeGlobStorage);
		for (IThingID each : rules) {
			result.add(each.getDbID());
		}
		return result;
	}

	/**
	 * Returns the list of rule IThingID for a task taking global task rules into consideration.
	 * @param taskInstance <code>ITask</code> for which rules need to be returned
	 * @return - list of IThingIds for the rules storage
	 * @throws PortalException
	 */
	public static List<IThingID> getRules(ITask taskInstance) throws PortalException{
		// A null task or an unresolvable definition yields an immutable empty list, so callers
		// must not add to the result.
		if (taskInstance == null){
			return Collections.emptyList();
		}
		ITaskDefinition taskDefinition = getTaskTypeDefinition(taskInstance.getTaskDefinitionURI());
		if (taskDefinition != null){
			return getRules(taskDefinition,true);
		}
		logger.warn("Could not get task definition for task type uri " + taskInstance.getTaskDefinitionURI());
		return Collections.emptyList();
	}

	public static ITaskDefinition getTaskTypeDefinition(IURI aTaskTypeUri) throws PortalException{
		ITaskDefinitionService taskTypeService = TaskHelper.getTaskDefinitionService();
		return taskTypeService.getTaskDefinition(aTaskTypeUri);
	}

	public static ITaskDefinition getTaskTypeDefinition(String taskTypeID) throws PortalException{
		IURI taskTypeURI = PortalSystem.getPortalSystem().acquireURI(taskTypeID);
		// A string that does not resolve to a URI yields null instead of an exception.
		return taskTypeURI != null ? getTaskTypeDefinition(taskTypeURI) : null;
	}
	public static ITaskDefinition getTaskTypeForRule(IRule rule) throws PortalException {
		// The rule's taskDefinitionURI attribute must be a String; any other type fails this cast
		// with a ClassCastException.
		String taskDefURI = (String)rule.getAttributes().get(TASK_DEFINITION_URI_ATTRIB);
		ITaskDefinition def = getTaskTypeDefinition(taskDefURI);
		if (def == null) {
			logger.warn("Could not find task definition with ID "+taskDefURI+" for rule ID "+rule);
		}
		return def;
	}

	public static ITaskDefinition getTaskTypeForRule(IThingID ruleThing) throws PortalException {
		IRule rule = TaskHelper.getRule(ruleThing);
		return rule == null ? null : getTaskTypeForRule(rule);
	}

	private static  IPortletContainer container = null;
	private static IThingID getGlobalTaskRulesStorageContainerID() throws PortalException {
		return (IThingID)PortalSystem.getPortalSystem().acquireURI(GLOBAL_TASK_DEFINITION_STORAGE);
	}
	/**
	 * Throws instead of returning a sentinel so that a schedule update never proceeds without a
	 * task id.
	 */
	public static int getTaskDbId(IURI aTaskUri) throws PortalException {
		IThingID taskThingId= TaskHelper.getThingID(aTaskUri);
		if (taskThingId == null) {
			throw new PortalException("schedules updater: a null task ID detected!");
		}

		return taskThingId.getDbID();
	}

	/**
	 * Returns -1 when the rule evaluates to anything other than a Date, including null; callers
	 * must treat negative values as "no fire time".
	 */
	public static long calculateScheduledTime(IRule aRule, ITask aTask, int taskId, int ruleId) {
		Object res = TaskRulesProcessor.evaluateRuleFireTime(aTask, aRule, taskId, ruleId);
		if (res != null && res instanceof Date) {
			return ((Date)res).getTime();
		}
		return -1;
	}

	/**
	 * The elapsed time is measured only to be logged at debug level; a null result means every
	 * retry failed.
	 */
	public static ITaskOrchestratorStore.ILock acquireGlobalLock(ITaskOrchestratorStore.ILockingService lockService, long lockDuration) throws PortalException{
		long startTime = System.currentTimeMillis();
		ITaskOrchestratorStore.ILock result = acquireEntryLock(lockService,null,lockDuration);
		if (logger.isDebugEnabled()){
			long endTime = System.currentTimeMillis();
			long seconds = (endTime-startTime)/1000;
			if (result != null){
				logger.debug("Acquired global lock after waiting "+seconds+"seconds");
			}
			else{
				logger.debug("Could not acquire global lock after waiting "+seconds+" seconds");
			}
		}
		return result;
	}

	/**
	 * Passing a null entry requests the global lock instead of a per-entry lock. With 10 attempts
	 * and 10000 ms between them, a caller can block for about 100 seconds before getting null.
	 */
	public static ITaskOrchestratorStore.ILock acquireEntryLock(ITaskOrchestratorStore.ILockingService lockService, ScheduleEntry entry, long lockDuration) throws PortalException {
		ITaskOrchestratorStore.ILock result = null;
		int attemptCount = 0;
		if (lockService != null) {
			// The loop ends on a lock, after MAX_LOCK_ATTEMPTS tries, or when the thread is
			// interrupted; a null lockService returns null at once without waiting.
			while(result == null) {
				attemptCount++;
				if (attemptCount > MAX_LOCK_ATTEMPTS) {
					break;
				}
				if (entry == null) {
					result = lockService.acquireLock(lockDuration);
				}
				else {
					result = lockService.acquireEntryLock(entry.getTaskID(), entry.getRuleID(), lockDuration);
				}
				if (result == null) {
					try {
						// Sleeps after the final failed attempt too, before the attempt counter
						// ends the loop.
						Thread.sleep(LOCK_RETRY_INTERVAL);
					} catch(InterruptedException ex) {
						Thread.currentThread().interrupt();
						break;
					}
				} else {
					break;
				}
			}
		} else {
			return result;
		}

		return result;
	}

	public static List<ITaskDefinition> getAllTaskDefinitionsWithRules() throws PortalException {
		List<ITaskDefinition> result = new ArrayList<ITaskDefinition>();
		ITaskDefinitionService taskDefService = TaskHelper.getTaskDefinitionService();
		if (taskDefService != null) {
			for (ITaskDefinition iTaskDefinition : taskDefService.getAllTaskDefinitions()) {
				// Only each definition's own rules folder is checked; global rules are left out,
				// or every definition would qualify.
				if (! getRules(iTaskDefinition,false).isEmpty()){
					result.add(iTaskDefinition);
				}
			}
		}
		return result;
	}

	public static boolean isGlobalTaskScheduleRule(IThingID ruleThing) {
		boolean result = false;
		try {
			// Each call reloads the full list of global rules; a lookup failure is logged and the
			// rule is treated as not global.
			result = ruleThing != null ?
					getGlobalTaskScheduleRuleIds().contains(ruleThing.getDbID()) : false;
		}
		catch (PortalException pe) {
			logger.warn("Failed to check the rule is global schedule task rule for "+ruleThing);
		}
		return result;
	}

	public static boolean hasGlobalTaskType(Map attibutes) {
		return attibutes != null ? (GLOBAL_TASK_TYPE.equals(attibutes.get(TASK_DEFINITION_URI_ATTRIB))) : false;
	}

	/**
	 * The container is cached lazily in a static field without synchronization, so concurrent
	 * first calls may each look it up.
	 */
	private static IPortletContainer getPortletContainer() {
		if (container == null) {
			IWebApplication webAppProvider = PortalSystem.getComponentProvider(IWebApplication.class);
			container = webAppProvider.getPortletContainer();
		}
		return container;
	}

	public static boolean isTaskAppAvailableForRule(IThingID ruleID) {
		boolean result = true;

		// Global rules have no single task application, so they are always considered available.
		if (! isGlobalTaskScheduleRule(ruleID)) {
			try {
				ITaskDefinition def = getTaskTypeForRule(ruleID);
				// Anything that goes wrong while resolving the definition counts as unavailable,
				// so rules for missing applications are skipped instead of failing the caller.
				result = def == null ? false : isTaskAppAvailable(def.getTaskApplicationName());
			} catch (Exception ex) {
				logger.warn("Could not task type for rule, reason: "+ex.getMessage());
				result = false;
			}
		}

		return result;
	}
	public static boolean isTaskAppAvaliable(IURI taskTypeURI) {
		boolean result = false;

		try {
			if (taskTypeURI != null) {
				ITaskDefinition def = getTaskTypeDefinition(taskTypeURI);
				result = def == null ? false : isTaskAppAvailable(def.getTaskApplicationName());
			}
		} catch (Exception e) {
			logger.debug("Could not get task type definition for "+taskTypeURI);
		}

		return result;
	}


	/**
	 * Checks that the specified application is available.
	 *
	 * @param taskAppName the name of the application
	 * @return {@code true} if the application is available or {@code false} otherwise. When portal is packaged as TE only it always returns true.
	 */
	public static boolean isTaskAppAvailable(String taskAppName) {
		boolean result = true;

		try {
			// In a TE-only packaging there is no portlet container to ask, so the application is
			// assumed available.
			if (! PortalSystem.isTELibrary()) {
				IPortletApplication portletApp = getPortletContainer().getPortletApplication(taskAppName);
				// An application that is registered but not yet initialized counts as unavailable.
				if (portletApp == null || !portletApp.isInitialized(0)) {
					result = false;
				} else {
					result = true;
				}
			}
		} catch (Exception ex) {
			result = false;
		}

		if (!result) {
			logger.warn("Task application " + taskAppName + " is not available");
		}
		return result;
	}

	private static List<IThingID> getGlobalTaskScheduleRules() throws PortalException{
		return TaskHelper.getRulesList(getGlobalTaskRulesStorageContainerID(),false,false);
	}
	private static List<Integer> getGlobalTaskScheduleRuleIds() throws PortalException{
		List<Integer> result = new ArrayList<>();
		List<IThingID> rules = getGlobalTaskScheduleRules();
		for (IThingID each : rules) {
			result.add(each.getDbID());
		}
		return result;
	}
}
