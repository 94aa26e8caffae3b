package com.talrero.portal.service.task;

import com.talrero.portal.system.IURI;

import java.util.Date;
import java.util.Map;

/**
 * Entries of the task's audit
 *
 */
public interface ITaskAuditEntry extends ITaskConstants {
	
	/**
	 * Identifier used to look up this entry again through ITaskAuditService.getTaskAuditEntryByID.
	 */
	public int getID();
	
	public IURI getTaskURI();
	
	public Date getCreatedDate();
	
	public IURI getSourceURI();
	
	public int getTaskVersionNumber();
	
	/**
	 * One of the TASK_OPERATION_* codes in ITaskConstants; note that TASK_OPERATION_REVERTED and
	 * TASK_OPERATION_ROLLEDBACK share the value 14.
	 */
	public int getOperation();
	
	public String getTaskError();
	
	public Map<String, Object> getProperties();
	
	/*
	 * Whether the particular entry (operation) could be 'rolled back'
	 */
	public boolean canRollback();
}
