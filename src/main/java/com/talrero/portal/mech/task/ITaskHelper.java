/*
 * Declares the task engine helper contract: accessors for the task services, class loader lookups,
 * rule queries, conversions between status, priority and operation codes and strings, principal
 * lookups, and list paging. Any method added here is abstract, so every implementing class must
 * provide it.
 */
package com.talrero.portal.mech.task;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.rules.IPortalRulesMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskAuditService;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskDefinitionService;
import com.talrero.portal.service.task.ITaskDistributionService;
import com.talrero.portal.service.task.ITaskFormFlowService;
import com.talrero.portal.service.task.ITaskList;
import com.talrero.portal.service.task.ITaskMonitoringService;
import com.talrero.portal.service.task.ITaskProcessAuditService;
import com.talrero.portal.service.task.ITaskService;
import com.talrero.portal.service.task.event.ITaskChangedEvent;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.lock.IClusterLockingService;

import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

/**
 * Task engine utilities offered as an OSGi service (TaskHelperService), for callers that cannot
 * reach the TaskHelper class directly.
 */
public interface ITaskHelper {

	/**
	 * A setter and getter pair over one task URI. The interface sets no scope or lifetime for the
	 * stored value.
	 */
	public void setCurrentTaskURI(IURI taskURI);

	public IURI getCurrentTaskURI();

	/**
	 * Overloaded on String and int, so a call with an int argument binds to the int form at
	 * compile time.
	 */
	public IURI getURI(String id);

	public IURI getURI(int id);

	/**
	 * These seven service accessors declare no checked exception, unlike most lookups further
	 * down, which declare PortalException.
	 */
	public ITaskFormFlowService getTaskFormFlowService();

	public ITaskService getTaskService();

	public ITaskMonitoringService getTaskMonitoringService();

	public ITaskDefinitionService getTaskDefinitionService();

	public ITaskDistributionService getTaskDistributionService();

	public ITaskProcessAuditService getTaskProcessAuditService();

	public ITaskAuditService getTaskAuditService();

	/**
	 * There are four class loader lookups, keyed by task URI, task definition or task, and all of
	 * them declare PortalException. getClassLoaderIfExists takes the same ITaskDefinition argument
	 * as the plain definition overload.
	 */
	public ClassLoader getClassLoader(IURI taskURI) throws PortalException;

	public ClassLoader getClassLoaderIfExists(ITaskDefinition taskDef) throws PortalException;

	public ClassLoader getClassLoader(ITaskDefinition taskDef) throws PortalException;

	public ClassLoader getClassLoader(ITask task) throws PortalException;

	/**
	 * The two booleans are positional, nested before includeNotFired, so swapped arguments still
	 * compile.
	 */
	public List<IThingID> getRulesList(IThingID folderID, boolean nested, boolean includeNotFired) throws PortalException;

	/**
	 * Generic in key and value, so the returned map keeps the argument's K and V types.
	 */
	public <K, V> Map<K, V> writableMap(Map<K, V> map);

	public String getTaskRuleSet(ITask task) throws PortalException;

	public boolean needExecuteRule(ITask task, IRule rule) throws PortalException;

	public IRuleBuilder getRuleBuilder() throws PortalException;

	public IPortalRulesMechanics getRuleMechanics() throws PortalException;

	public IThingID getThingID(IURI uri) throws PortalException;

	/**
	 * Status, priority and operation each have a String-to-int conversion, an int-to-String
	 * conversion and a display name lookup keyed by int.
	 */
	public int getIntStatus(String status);

	public String getStringStatus(int status);

	public String getStatusDisplayName(int status);

	public int getIntPriority(String priority);

	public String getPriorityDisplayName(int priority);

	public String getStringPriority(int priority);

	public int getIntOperation(String operation);

	public String getStringOperation(int operation);

	public String getOperationDisplayName(int operation);

	/**
	 * The CSV title and value getters exist only for status and priority, not for operation.
	 */
	public String getStatusTitlesCSV();

	public String getStatusValuesCSV();

	public String getPriorityTitlesCSV();

	public String getPriorityValuesCSV();

	/**
	 * lookupPrincipal has three overloads: one with an int type, one with no type, and one with a
	 * String principalType. Passing a String as the type binds to the String form.
	 */
	public IURI lookupPrincipal(Object id, int type) throws PortalException;

	public IURI lookupPrincipal(Object id) throws PortalException;

	public IThingID lookupUser(String userID) throws PortalException;

	public ITaskList sortAndPageList(IThingID userID, ITaskList taskList, IPagingCookie cookie, int rights) throws PortalException;

	/**
	 * The bounds are declared endIndex first and then startIndex, so a call written as (start,
	 * end) compiles but swaps them. Unlike sortAndPageList, this method declares no checked
	 * exception.
	 */
	public ITaskList pageList(List<? extends ITask> list, IPagingCookie cookie, int endIndex, int startIndex);

	public String getRunningDisplayName(boolean isRunning);

	/**
	 * The array, single-string and list conversions below all declare PortalException.
	 */
	public List<IURI> stringArrayToUriList(String[] array) throws PortalException;

	/**
	 * Because this method takes an argument, it overloads Object.toString rather than overriding
	 * it, and it declares no checked exception.
	 */
	public String toString(Object data);

	public List<IURI> stringToUriList(String str) throws PortalException;

	public String[] uriListToStringArray(List<? extends IURI> list) throws PortalException;

	public String getDisplayName(List<? extends IURI> uriList) throws PortalException;

	public String getDisplayName(IURI uri) throws PortalException;

	/**
	 * Of the three getDisplayName overloads, only this event form declares no checked exception.
	 */
	public String getDisplayName(ITaskChangedEvent event);

	public ITaskDefinition getTaskDefinitionByName(String taskDefName) throws PortalException;

	public ITaskMechanics getTaskMechanics() throws PortalException;

	/**
	 * These two declare plain Exception rather than PortalException, so callers must catch or
	 * rethrow Exception.
	 */
	public <T extends IURI> List<T> sortPrincipalList(List<T> list) throws Exception;

	public String principalName(IURI uri) throws Exception;

	public boolean isRuleEnabled(IURI ruleURI) throws PortalException;

	public IRule getRule(IURI ruleURI) throws PortalException;

	public String getRuleType(IURI ruleURI) throws PortalException;

	/**
	 * The decision table XML is typed Object in both overloads, and the second also takes a
	 * FacesContext.
	 */
	public Map<String, Map<Object, Object>> convertDecisionTablesFromXml(Object decisionTablesXml) throws PortalException;

	public Map<String, Map<Object, Object>> convertDecisionTablesFromXml(Object decisionTablesXml, FacesContext facesContext) throws PortalException;

	public List<IURI> getPrincipalsFromDecisionTable(Map<String, Map<Object, Object>> paramMap) throws PortalException;

	public IURI lookupPrincipal(Object principal, String principalType) throws PortalException;

	/**
	 * These return arrays, while getPrincipalsFromDecisionTable returns a list.
	 */
	public IURI[] getPrincipalsList(Object principals) throws PortalException;

	public IURI[] getPrincipalsList(Object principals, Object principalTypes) throws PortalException;

	/**
	 * Both type checks take an IThingID and declare no checked exception, as does
	 * getLockingService below.
	 */
	public boolean isRuleType(IThingID ruleID);

	public boolean isTaskType(IThingID taskID);

	public IClusterLockingService getLockingService();

}
