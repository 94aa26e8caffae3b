/*
 * A serializable bean for one audit entry of a task, with one getter and setter per field and no
 * checks or copies.
 */
package com.talrero.caf.portalclient.task.task;

import java.io.Serializable;
import java.util.Date;

/**
 * One audit entry of a task as returned to portal clients over JMS.
 */
public class TaskAudit implements Serializable {

	private static final long serialVersionUID = 155670462648394832L;

	/**
	 * Primitive int, so a never-set ID reads as 0 rather than null, as do operation and
	 * taskVersionNumber.
	 */
	private int id;
	private String taskURI;
	private String sourceURI;
	private int operation;
	private Date createdDate;
	private int taskVersionNumber;
	/**
	 * The array is stored and returned as given, so changes a caller makes to it after setting
	 * show through the getter.
	 */
	private String[] difference;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTaskURI() {
		return taskURI;
	}

	public void setTaskURI(String taskURI) {
		this.taskURI = taskURI;
	}

	public String getSourceURI() {
		return sourceURI;
	}

	public void setSourceURI(String sourceURI) {
		this.sourceURI = sourceURI;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public int getTaskVersionNumber() {
		return taskVersionNumber;
	}

	public void setTaskVersionNumber(int taskVersionNumber) {
		this.taskVersionNumber = taskVersionNumber;
	}

	public String[] getDifference() {
		return difference;
	}

	public void setDifference(String[] difference) {
		this.difference = difference;
	}
}
