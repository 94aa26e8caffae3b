/*
 * Service component that records and reads a task's audit trail, keyed by the task's IURI. Readers
 * take a class loader for the entries' task data, and writers take an operation code and a
 * property map.
 */
package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

import java.util.List;
import java.util.Map;

public interface ITaskAuditService extends ITaskComponent {
	
	public List<ITaskAuditEntry> getTaskAudit(IURI taskURI, ClassLoader taskDataClassLoader) throws PortalException;
	
	/**
	 * Paged form of the full audit read, bounded by limit and offset.
	 */
	public List<ITaskAuditEntry> getTaskAudit(IURI taskURI, int limit, int offset, ClassLoader taskDataClassLoader) throws PortalException;
	
	public ITaskAuditEntry getTaskAuditEntryByID(IURI taskURI, int taskAuditEntryID, ClassLoader taskDataClassLoader) throws PortalException;
	
	public void createNewAuditEntry(IURI taskURI, IURI auditSourceURI, int operation, Map<String,?> properties) throws PortalException;

	/**
	 * Also passes the task's creation time as a long and its version number along with the entry.
	 */
	public void createNewAuditEntry(IURI taskURI, IURI auditSourceURI, int operation, Map<String,?> properties, long taskCreatedDate, int taskVersionNumber) throws PortalException;

	public void createNewAuditEntry(ITask task, IURI taskDefinitionURI, int operation, Map<String,?> properties) throws PortalException;

	/**
	 * Clears the audit of the given task
	 */
	public void clearTaskAudit(IURI taskURI) throws PortalException;
	
}
