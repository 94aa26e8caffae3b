/*
 * Read-only contract for a task's state: identity, status, ownership lists, process linkage and
 * attributes. Extending ITaskConstants puts the status, operation and field-name constants in
 * scope for every implementer and caller. Every accessor declares PortalException, so even simple
 * reads have to be handled as calls that can fail. The two voting-related default methods fail
 * unless an implementation overrides them.
 */
package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ITask extends IView, ITaskConstants {
	String getName() throws PortalException;

	String getDescription() throws PortalException;

	IURI getTaskDefinitionURI() throws PortalException;

	int getStatus() throws PortalException;

	Date getCreatedDate() throws PortalException;

	IURI getCreatedBy() throws PortalException;

	Date getLastModifiedDate() throws PortalException;

	IURI getLastModifiedBy() throws PortalException;

	IURI getLastAcceptedBy() throws PortalException;

	Date getLastAcceptedDate() throws PortalException;

	List<IURI> getAcceptedByList() throws PortalException;
	
	/**
	 * Unlike the other principal lists here, contributors come back as Integer values rather than
	 * IURI references.
	 */
	List<Integer> getContributedByList() throws PortalException;

	List<IURI> getAssignedToList() throws PortalException;

	List<IURI> getDelegatedToList() throws PortalException;

	List<IURI> getDelegatedFromList() throws PortalException;

	List<IThingID> getProcessedRulesList() throws PortalException;

	int getPriority() throws PortalException;

	Date getExpireDate() throws PortalException;

	int getVersionNumber() throws PortalException;

	/**
	 * returns number of currently pending updates
	 * 
	 * 0 - no update, no user session editing task 1 - user session editing task
	 * 2 - user session editing, with another pending update or more
	 */
	int getPendingUpdates() throws PortalException;

	String getProcessInstanceID() throws PortalException;

	String getRootProcessInstanceID() throws PortalException;

	String getProcessModelID() throws PortalException;

	String getStepID() throws PortalException;

	String getProcessModelVersion() throws PortalException;

	int getProcessIteration() throws PortalException;

	int getStepIteration() throws PortalException;

	String getAuditContext() throws PortalException;

	String getCustomTaskID() throws PortalException;

	Map<String, Object> getAttributes() throws PortalException;

	String getErrorCode() throws PortalException;

	String getErrorMessage() throws PortalException;

	String getCollaborationProcessID() throws PortalException;

	String getCollaborationStepID() throws PortalException;

	int getParentTaskID() throws PortalException;

	boolean hasChildTasks() throws PortalException;

	int getChildTaskCount() throws PortalException;

	/**
	 * The return type is boxed, so an implementation may return null when no value is set, and
	 * unboxing it directly would then throw NullPointerException.
	 */
	Integer getIsMandatory() throws PortalException;

	Date getTaskScheduleDate() throws PortalException;

	/**
	 * The default implementation always throws a PortalException wrapping
	 * UnsupportedOperationException, so callers catch PortalException, not the unchecked
	 * exception.
	 */
	default Integer getIsVotable() throws PortalException {
		throw new PortalException(new UnsupportedOperationException("No proper implementation!"));
	}

	/**
	 * @return The name of the task voting table
	 */
	default String getTaskVotingTable() throws PortalException {
		// Like getIsVotable, this fails with a wrapped UnsupportedOperationException unless the
		// implementing class overrides it.
		throw new PortalException(new UnsupportedOperationException("No proper implementation!"));
	}
}
