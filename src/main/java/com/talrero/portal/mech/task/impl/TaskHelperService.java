/*
 * Exposes the static task utilities of TaskHelper as an OSGi Declarative Services component
 * registered under ITaskHelper, so callers can get them from the service registry instead of
 * calling TaskHelper directly. Each public method passes its arguments unchanged to the TaskHelper
 * method of the same name and returns its result. This class adds no state, caching or checks of
 * its own, and any state, such as the current task URI, lives wherever TaskHelper keeps it.
 * Checked exceptions thrown by TaskHelper reach the caller as they are.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.rules.IPortalRulesMechanics;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.mech.task.ITaskMechanics;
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

import org.osgi.service.component.annotations.Component;

/**
 * immediate = true makes the runtime create and activate the component as soon as it is satisfied,
 * not on the first service lookup. The name property lets consumers pick this implementation with
 * a filter such as (name=TaskHelperService).
 */
@Component(service = { ITaskHelper.class }, property = { "name:String=TaskHelperService" }, immediate = true)
public class TaskHelperService implements ITaskHelper {

	// The value is stored by TaskHelper, not by this instance, so getCurrentTaskURI reads the same
	// storage whether it is called here or on TaskHelper directly.
	public void setCurrentTaskURI(IURI taskURI) {
		TaskHelper.setCurrentTaskURI(taskURI);
	}

	public IURI getCurrentTaskURI() {
		return TaskHelper.getCurrentTaskURI();
	}

	// getURI is overloaded on String and int, and the overload is picked at compile time from the
	// static type of the argument, so getURI("42") and getURI(42) reach different TaskHelper
	// methods.
	public IURI getURI(String id) {
		return TaskHelper.getURI(id);
	}

	public IURI getURI(int id) {
		return TaskHelper.getURI(id);
	}

	// The service getters hand back whatever TaskHelper returns, and nothing is cached here, so
	// each call asks TaskHelper again.
	public ITaskFormFlowService getTaskFormFlowService() {
		return TaskHelper.getTaskFormFlowService();
	}

	public ITaskService getTaskService() {
		return TaskHelper.getTaskService();
	}

	public ITaskMonitoringService getTaskMonitoringService() {
		return TaskHelper.getTaskMonitoringService();
	}

	@Override
	public ITaskDefinitionService getTaskDefinitionService() {
		return TaskHelper.getTaskDefinitionService();
	}

	public ITaskDistributionService getTaskDistributionService() {
		return TaskHelper.getTaskDistributionService();
	}

	@Override
	public ITaskProcessAuditService getTaskProcessAuditService() {
		return TaskHelper.getTaskProcessAuditService();
	}

	public ITaskAuditService getTaskAuditService() {
		return TaskHelper.getTaskAuditService();
	}

	// These overloads are selected by the static type of the argument (IURI, ITaskDefinition or
	// ITask), and each one forwards to the matching TaskHelper overload.
	public ClassLoader getClassLoader(IURI taskURI) throws PortalException {
		return TaskHelper.getClassLoader(taskURI);
	}

	public ClassLoader getClassLoaderIfExists(ITaskDefinition taskDef) throws PortalException {
		return TaskHelper.getClassLoaderIfExists(taskDef);
	}

	public ClassLoader getClassLoader(ITaskDefinition taskDef) throws PortalException {
		return TaskHelper.getClassLoader(taskDef);
	}

	public ClassLoader getClassLoader(ITask task) throws PortalException {
		return TaskHelper.getClassLoader(task);
	}

	@Override
	public List<IThingID> getRulesList(IThingID folderID, boolean nested, boolean includeNotFired)
			throws PortalException {
		return TaskHelper.getRulesList(folderID, nested, includeNotFired);
	}

	// The type parameters are inferred from the argument, so a Map<String, Object> comes back
	// typed as Map<String, Object> without a cast.
	public <K, V> Map<K, V> writableMap(Map<K, V> map) {
		return TaskHelper.writableMap(map);
	}

	public String getTaskRuleSet(ITask task) throws PortalException {
		return TaskHelper.getTaskRuleSet(task);
	}

	public boolean needExecuteRule(ITask task, IRule rule) throws PortalException {
		return TaskHelper.needExecuteRule(task, rule);
	}

	public IRuleBuilder getRuleBuilder() throws PortalException {
		return TaskHelper.getRuleBuilder();
	}

	public IPortalRulesMechanics getRuleMechanics() throws PortalException {
		return TaskHelper.getRuleMechanics();
	}

	public IThingID getThingID(IURI uri) throws PortalException {
		return TaskHelper.getThingID(uri);
	}

	// Status, priority and operation each have a string-to-int getter plus int-to-string and
	// int-to-display-name getters, and all of them are resolved by TaskHelper.
	@Override
	public int getIntStatus(String status) {
		return TaskHelper.getIntStatus(status);
	}

	@Override
	public String getStringStatus(int status) {
		return TaskHelper.getStringStatus(status);
	}

	public String getStatusDisplayName(int status) {
		return TaskHelper.getStatusDisplayName(status);
	}

	public int getIntPriority(String priority) {
		return TaskHelper.getIntPriority(priority);
	}

	public String getPriorityDisplayName(int priority) {
		return TaskHelper.getPriorityDisplayName(priority);
	}

	public String getStringPriority(int priority) {
		return TaskHelper.getStringPriority(priority);
	}

	public int getIntOperation(String operation) {
		return TaskHelper.getIntOperation(operation);
	}

	public String getStringOperation(int operation) {
		return TaskHelper.getStringOperation(operation);
	}

	public String getOperationDisplayName(int operation) {
		return TaskHelper.getOperationDisplayName(operation);
	}

	public String getStatusTitlesCSV() {
		return TaskHelper.getStatusTitlesCSV();
	}

	public String getStatusValuesCSV() {
		return TaskHelper.getStatusValuesCSV();
	}

	public String getPriorityTitlesCSV() {
		return TaskHelper.getPriorityTitlesCSV();
	}

	public String getPriorityValuesCSV() {
		return TaskHelper.getPriorityValuesCSV();
	}

	// The three lookupPrincipal overloads differ in their second argument: int, String, or none. A
	// null literal in the second position selects the String overload, because an int cannot be
	// null.
	public IURI lookupPrincipal(Object id, int type) throws PortalException {
		return TaskHelper.lookupPrincipal(id, type);
	}

	public IURI lookupPrincipal(Object id) throws PortalException {
		return TaskHelper.lookupPrincipal(id);
	}

	public IThingID lookupUser(String userID) throws PortalException {
		return TaskHelper.lookupUser(userID);
	}

	public ITaskList sortAndPageList(IThingID userID, ITaskList taskList, IPagingCookie cookie, int rights)
			throws PortalException {
		return TaskHelper.sortAndPageList(userID, taskList, cookie, rights);
	}

	// The arguments are passed on in the same order, with endIndex before startIndex, so a caller
	// must pass the end index third and the start index fourth.
	public ITaskList pageList(List<? extends ITask> list, IPagingCookie cookie, int endIndex, int startIndex) {
		return TaskHelper.pageList(list, cookie, endIndex, startIndex);
	}

	public String getRunningDisplayName(boolean isRunning) {
		return TaskHelper.getRunningDisplayName(isRunning);
	}

	public List<IURI> stringArrayToUriList(String[] array) throws PortalException {
		return TaskHelper.stringArrayToUriList(array);
	}

	public String toString(Object data) {
		return TaskHelper.toString(data);
	}

	public List<IURI> stringToUriList(String str) throws PortalException {
		return TaskHelper.stringToUriList(str);
	}

	public String[] uriListToStringArray(List<? extends IURI> list) throws PortalException {
		return TaskHelper.uriListToStringArray(list);
	}

	public String getDisplayName(List<? extends IURI> uriList) throws PortalException {
		return TaskHelper.getDisplayName(uriList);
	}

	@Override
	public String getDisplayName(IURI uri) throws PortalException {
		return TaskHelper.getDisplayName(uri);
	}

	public String getDisplayName(ITaskChangedEvent event) {
		return TaskHelper.getDisplayName(event);
	}

	public ITaskDefinition getTaskDefinitionByName(String taskDefName) throws PortalException {
		return TaskHelper.getTaskDefinitionByName(taskDefName);
	}

	public ITaskMechanics getTaskMechanics() throws PortalException {
		return TaskHelper.getTaskMechanics();
	}

	// Unlike the other methods here, this method and principalName declare throws Exception, so
	// callers must handle any checked exception, not only PortalException.
	public <T extends IURI> List<T> sortPrincipalList(List<T> list) throws Exception {
		return TaskHelper.sortPrincipalList(list);
	}

	public String principalName(IURI uri) throws Exception {
		return TaskHelper.principalName(uri);
	}

	public boolean isRuleEnabled(IURI ruleURI) throws PortalException {
		return TaskHelper.isRuleEnabled(ruleURI);
	}

	@Override
	public IRule getRule(IURI ruleURI) throws PortalException {
		return TaskHelper.getRule(ruleURI);
	}

	public String getRuleType(IURI ruleURI) throws PortalException {
		return TaskHelper.getRuleType(ruleURI);
	}

	// The two overloads map one for one onto the two TaskHelper overloads, and the FacesContext is
	// forwarded untouched, including when it is null.
	public Map<String, Map<Object, Object>> convertDecisionTablesFromXml(Object decisionTablesXml)
			throws PortalException {
		return TaskHelper.convertDecisionTablesFromXml(decisionTablesXml);
	}

	public Map<String, Map<Object, Object>> convertDecisionTablesFromXml(Object decisionTablesXml,
			FacesContext facesContext) throws PortalException {
		return TaskHelper.convertDecisionTablesFromXml(decisionTablesXml, facesContext);
	}

	public List<IURI> getPrincipalsFromDecisionTable(Map<String, Map<Object, Object>> paramMap) throws PortalException {
		return TaskHelper.getPrincipalsFromDecisionTable(paramMap);
	}

	public IURI lookupPrincipal(Object principal, String principalType) throws PortalException {
		return TaskHelper.lookupPrincipal(principal, principalType);
	}

	public IURI[] getPrincipalsList(Object principals) throws PortalException {
		return TaskHelper.getPrincipalsList(principals);
	}

	public IURI[] getPrincipalsList(Object principals, Object principalTypes) throws PortalException {
		return TaskHelper.getPrincipalsList(principals, principalTypes);
	}

	public boolean isRuleType(IThingID ruleID) {
		return TaskHelper.isRuleType(ruleID);
	}

	public boolean isTaskType(IThingID taskID) {
		return TaskHelper.isTaskType(taskID);
	}

	public IClusterLockingService getLockingService() {
		return TaskHelper.getLockingService();
	}
}
