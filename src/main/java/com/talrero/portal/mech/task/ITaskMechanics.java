/*
 * Declares the task engine's operations on tasks, addressed by IURI: creation, reading, updating,
 * rollback, audit reading and searching, together with the permission checks and change events
 * around them. Callers name the acting principal on the calls that act for one, while plain reads
 * such as getTask and getTaskData take only the task. Searches come in two query forms:
 * TaskSearchQuery returns an ITaskList, and TaskSearchQueryV2 is used by the count and
 * paged-record calls.
 */
package com.talrero.portal.mech.task;

import com.talrero.caf.rules.RuleException;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskAuditEntry;
import com.talrero.portal.service.task.ITaskList;
import com.talrero.portal.service.task.ITaskSearchRecord;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.List;
import java.util.Map;

/**
 * Mechanics of the task engine ("task"): creating, reading, changing and searching tasks, and the
 * access checks and events that go with it.
 */
public interface ITaskMechanics extends IContainerMechanics {

	/**
	 * @return null when the principal may update the task with these properties, otherwise the
	 *         reason why not
	 */
	public String canUpdateTask(IURI principalURI, IURI taskURI, Map<String, ?> properties) throws PortalException;

	/**
	 * Unlike canUpdateTask, which returns a reason string, the check methods return nothing and
	 * can only report a denial through their declared exceptions.
	 */
	public void checkCreateTask(IURI principalURI, IURI taskDefinitionURI) throws PortalException, PortalAccessException;

	public void checkCreateCollaboration(IURI principalURI, IURI taskDefinitionURI) throws PortalException, PortalAccessException;

	public void checkUpdateTask(IURI principalURI, IURI taskURI, Map<String, ?> properties) throws PortalException, PortalAccessException;

	public void checkRollbackTask(IURI principalURI, IURI taskURI) throws PortalException, PortalAccessException;

	public void checkViewTaskAudit(IURI principalURI, IURI taskURI) throws PortalException, PortalAccessException;

	public void checkViewTask(IURI principalURI, IURI taskURI) throws PortalException, PortalAccessException;

	public void fireCreateTaskEvent(IURI principalURI, IURI taskURI, int status) throws PortalException;

	/**
	 * The DifferenceMap carries the changes to report with the event, alongside the task's status.
	 */
	public void fireUpdateTaskEvent(IURI principalURI, IURI taskURI, int status, DifferenceMap diffMap) throws PortalException;

	public IURI createTask(IURI principalURI, IURI taskDefinitionURI, Map<String, ?> properties) throws PortalException;

	public void rollbackTask(IURI principalURI, IURI taskURI, int auditEntryID) throws PortalException;

	public ITask getTask(IURI taskURI) throws PortalException;

	public Object getTaskData(IURI taskURI) throws PortalException;

	public List<ITaskAuditEntry> getTaskAudit(IURI taskURI) throws PortalException;

	/**
	 * Returns only the audit entries in the index range from fromIndex to toIndex.
	 */
	public List<ITaskAuditEntry> getTaskAudit(IURI taskURI, int fromIndex, int toIndex) throws PortalException;

	/**
	 * taskVersionNumber, lockTask, syncUpdate and hiddenUpdate are passed in by the caller, and
	 * the method returns an int result.
	 */
	public int updateTask(IURI principalURI, IURI taskURI, Map<String, ?> properties, int taskVersionNumber, boolean lockTask, boolean syncUpdate, boolean hiddenUpdate) throws PortalException;

	/**
	 * This is the only method here that, like listUserTasks, also declares RuleException.
	 */
	public boolean isTaskAssignedToPrincipal(IURI principalURI, IURI taskURI, boolean includeRoles, boolean activeTasksOnly) throws PortalException, RuleException;

	/**
	 * @return the principal who delegated the task to the given principal, or null
	 */
	public IURI isTaskDelegatedToPrincipal(IURI principalURI, IURI taskURI) throws PortalException;

	public ITaskList listAllTasks(IURI principalURI, TaskSearchQuery taskQuery) throws PortalException;

	public ITaskList listUserTasks(IURI principalURI, TaskSearchQuery taskQuery, boolean includeRoles) throws PortalException, RuleException;

	/**
	 * The count methods take the same parameters as the paged methods, so a count and a page can
	 * be built from one TaskSearchQueryV2.
	 */
	public int listAllTasksCount(IURI principalURI, TaskSearchQueryV2 taskQuery, boolean includeRoles, boolean businessData) throws PortalException;

	public int listUserTasksCount(IURI principalURI, TaskSearchQueryV2 taskQuery, boolean includeRoles, boolean businessData) throws PortalException;

	public List<ITaskSearchRecord> listAllTasksPaged(IURI principalURI, TaskSearchQueryV2 taskQuery, boolean includeRoles, boolean businessData) throws PortalException;

	public List<ITaskSearchRecord> listUserTasksPaged(IURI principalURI, TaskSearchQueryV2 taskQuery, boolean includeRoles, boolean businessData) throws PortalException;

	/**
	 * Maps a task's IThingID to the IThingID of the container holding its comments.
	 */
	public IThingID getCommentsContainerID(IThingID taskID) throws PortalException;
}
