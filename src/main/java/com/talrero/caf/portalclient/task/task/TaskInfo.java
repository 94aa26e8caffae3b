/*
 * A serializable bean for one task's properties: identity and type, name, description, status and
 * priority, who created, modified and last accepted it and when, and the accepted-by, assigned-to
 * and delegated-to and -from lists as string arrays. It also carries an error code and message, a
 * URL, a version number, process instance, model and step references with their iteration counts,
 * a mandatory flag and a schedule date. Each field has one getter and one setter with no checks,
 * defaults or copies.
 */
package com.talrero.caf.portalclient.task.task;

import java.io.Serializable;
import java.util.Date;

/**
 * The properties of a task as returned to portal clients over JMS; principals are given by name.
 */
public class TaskInfo implements Serializable {

	private static final long serialVersionUID = 771908830000302584L;

	private String taskID;
	private String taskTypeID;
	private String name;
	private String description;
	/**
	 * Status and priority are free strings; nothing here limits their values.
	 */
	private String status;
	private String priority;
	private String customTaskID;
	private String createdBy;
	/**
	 * Dates are mutable and stored by reference, so changing a Date after setting it changes this
	 * task's value.
	 */
	private Date createdDate;
	private String lastModifiedBy;
	private Date lastModifiedDate;
	private String lastAcceptedBy;
	private Date lastAcceptedDate;
	/**
	 * The name arrays are stored and returned as given, so a caller's later change shows through
	 * the getter, and each may be null or empty.
	 */
	private String[] acceptedByList;
	private String[] assignedToList;
	private String[] delegatedToList;
	private String[] delegatedFromList;
	private String errorCode;
	private String errorMessage;
	/**
	 * Held as a plain string with no parsing or format check.
	 */
	private String taskURL;
	/**
	 * Primitive ints read as 0 when never set, so an unset value cannot be told from a real 0; the
	 * same holds for both iteration counts.
	 */
	private int taskVersionNumber;
	private String processInstanceID;
	private String processModelID;
	/**
	 * A string, unlike the int taskVersionNumber, so any version text is kept as given.
	 */
	private String processModelVersion;
	private String stepID;
	private int processIteration;
	private int stepIteration;
	/**
	 * Boxed Integer, unlike the other counters, so it can be null; with the getter named
	 * getIsMandatory the bean property is isMandatory.
	 */
	private Integer isMandatory;
	private Date taskScheduleDate;

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getTaskTypeID() {
		return taskTypeID;
	}

	public void setTaskTypeID(String taskTypeID) {
		this.taskTypeID = taskTypeID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getCustomTaskID() {
		return customTaskID;
	}

	public void setCustomTaskID(String customTaskID) {
		this.customTaskID = customTaskID;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	public String getLastAcceptedBy() {
		return lastAcceptedBy;
	}

	public void setLastAcceptedBy(String lastAcceptedBy) {
		this.lastAcceptedBy = lastAcceptedBy;
	}

	public Date getLastAcceptedDate() {
		return lastAcceptedDate;
	}

	public void setLastAcceptedDate(Date lastAcceptedDate) {
		this.lastAcceptedDate = lastAcceptedDate;
	}

	public String[] getAcceptedByList() {
		return acceptedByList;
	}

	public void setAcceptedByList(String[] acceptedByList) {
		this.acceptedByList = acceptedByList;
	}

	public String[] getAssignedToList() {
		return assignedToList;
	}

	public void setAssignedToList(String[] assignedToList) {
		this.assignedToList = assignedToList;
	}

	public String[] getDelegatedToList() {
		return delegatedToList;
	}

	public void setDelegatedToList(String[] delegatedToList) {
		this.delegatedToList = delegatedToList;
	}

	public String[] getDelegatedFromList() {
		return delegatedFromList;
	}

	public void setDelegatedFromList(String[] delegatedFromList) {
		this.delegatedFromList = delegatedFromList;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getTaskURL() {
		return taskURL;
	}

	public void setTaskURL(String taskURL) {
		this.taskURL = taskURL;
	}

	public int getTaskVersionNumber() {
		return taskVersionNumber;
	}

	public void setTaskVersionNumber(int taskVersionNumber) {
		this.taskVersionNumber = taskVersionNumber;
	}

	public String getProcessInstanceID() {
		return processInstanceID;
	}

	public void setProcessInstanceID(String processInstanceID) {
		this.processInstanceID = processInstanceID;
	}

	public String getProcessModelID() {
		return processModelID;
	}

	public void setProcessModelID(String processModelID) {
		this.processModelID = processModelID;
	}

	public String getProcessModelVersion() {
		return processModelVersion;
	}

	public void setProcessModelVersion(String processModelVersion) {
		this.processModelVersion = processModelVersion;
	}

	public String getStepID() {
		return stepID;
	}

	public void setStepID(String stepID) {
		this.stepID = stepID;
	}

	public int getProcessIteration() {
		return processIteration;
	}

	public void setProcessIteration(int processIteration) {
		this.processIteration = processIteration;
	}

	public int getStepIteration() {
		return stepIteration;
	}

	public void setStepIteration(int stepIteration) {
		this.stepIteration = stepIteration;
	}

	/**
	 * Returns the Integer itself, and using a null result where an int is expected throws
	 * NullPointerException.
	 */
	public Integer getIsMandatory() {
		return isMandatory;
	}

	public void setIsMandatory(Integer isMandatory) {
		this.isMandatory = isMandatory;
	}

	public Date getTaskScheduleDate() {
		return taskScheduleDate;
	}

	public void setTaskScheduleDate(Date taskScheduleDate) {
		this.taskScheduleDate = taskScheduleDate;
	}
}
