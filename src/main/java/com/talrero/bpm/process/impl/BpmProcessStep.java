/*
 * Holds the runtime state of one step in a process instance: status, name, task fields, assigned
 * users, start and end dates, custom fields and errors. Most mutators come in pairs: the plain
 * setter calls setDirty(true), which in turn calls process.updateModified(), while the matching
 * *Value setter assigns only the field. Adding and removing task users is recorded in newTaskUsers
 * and deletedTaskUsers as well as in taskUsers. The step name comes from the owning process's
 * definition, looked up by stepID, so that definition must be reachable when a step is built.
 */
package com.talrero.bpm.process.impl;

import com.talrero.bpm.process.IBpmProcess;
import com.talrero.bpm.process.IBpmProcessCustomFields;
import com.talrero.bpm.process.IBpmProcessError;
import com.talrero.bpm.process.IBpmProcessStep;
import com.talrero.bpm.process.IBpmProcessStepDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BpmProcessStep implements IBpmProcessStep, IContextAware, Cloneable {
	
	/**
	 * Owning process; every tracked change on this step reports to it through updateModified.
	 */
	BpmProcess process;
	/**
	 * True only for steps built by the two-argument constructor, unless changed later with
	 * setNewStep.
	 */
	boolean newStep = false;
	boolean isDirty = false;
	/**
	 * Set by setStatus and never by setStatusValue; only setStatusChanged clears it.
	 */
	boolean statusChanged = false;
	
	String stepID;
	String contextID;
	int status;
	String name;
	String taskID;
	String taskStatus;
	String taskTypeID;
	List<String> taskUsers = new ArrayList<String>();
	/**
	 * Users removed through removeTaskUser. Nothing in this class clears this list or
	 * newTaskUsers, so a user added and then removed appears in both.
	 */
	List<String> deletedTaskUsers = new ArrayList<String>();
	List<String> newTaskUsers = new ArrayList<String>();
	Date startDate;
	Date endDate;
	
	BpmProcessCustomFields customFields;
	BpmProcessErrors errorsList;
	
	/**
	 * super.clone() copies fields shallowly, so the task user lists and dates are shared with the
	 * original. customFields and errorsList are cloned, and their back references are pointed at
	 * the copy so that they don't refer to the source step.
	 */
	public Object clone() throws CloneNotSupportedException {
		BpmProcessStep tmp = (BpmProcessStep)super.clone();
		if (customFields != null) {
			tmp.customFields = (BpmProcessCustomFields)customFields.clone();
			tmp.customFields.step = tmp;
		}
		if (errorsList != null) {
			tmp.errorsList = (BpmProcessErrors)errorsList.clone();
			tmp.errorsList.contextAware = tmp;
		}
		return tmp;
	}

	/**
	 * process must be non-null, because its processManager and definition are read here. The name
	 * is copied from the step definition once and is not kept in sync with it afterwards.
	 */
	public BpmProcessStep(BpmProcess process, String stepID, int status) throws Exception {
		super();
		this.process = process;
		this.status = status;
		this.stepID = stepID;
		customFields = new BpmProcessCustomFields(this);
		errorsList = new BpmProcessErrors(process.processManager, this);
		name = this.getStepDefinition().getName();		
	}
	
	/**
	 * Starts a new step at status 0, gives it a fresh contextID, and replaces the customFields
	 * object built by the other constructor with one created using the true flag.
	 */
	public BpmProcessStep(BpmProcess process, String stepID) throws Exception {
		this(process, stepID, 0);
		newStep = true;
		contextID = BpmProcessManager.generateID();
		customFields = new BpmProcessCustomFields(this, true);
	}
	
	public boolean isNewStep() {
		return newStep;
	}
	
	public void setNewStep(boolean newStep) {
		this.newStep = newStep;
	}
	
	public IBpmProcessCustomFields getCustomFields() {
		return customFields;
	}
	
	public IBpmProcess getProcess() {
		return process;
	}

	public int getStatus() {
		return status;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		setDirty(true);
		this.name = name;
	}
	
	public void setNameValue(String name) {
		this.name = name;
	}
	
	public IBpmProcessStepDefinition getStepDefinition() throws Exception {
		return process.getProcessDefinition().getStep(stepID);
	}

	/**
	 * Returns the context ID generated at construction or set through setContextID.
	 */
	public String getContextID() {
		return contextID;
	}

	public String getStepID() {
		return stepID;
	}
	
	public void setContextID(String contextID) {
		this.contextID = contextID;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public Date getEndDate() throws Exception {
		return endDate;
	}

	public Date getStartDate() throws Exception {
		return startDate;
	}
	
	public void setStartedDate(Date startedDate) {
		this.startDate = startedDate;
	}

	public void setEndedDate(Date endedDate) {
		this.endDate = endedDate;
	}

	/**
	 * Only a true value notifies the process. Passing false clears the flag locally and leaves the
	 * process untouched.
	 */
	public void setDirty(boolean isDirty) {
		if (isDirty)
			process.updateModified();
		this.isDirty = isDirty;
	}

	public boolean isStatusChanged() {
		return statusChanged;
	}

	public void setStatusChanged(boolean statusChanged) {
		this.statusChanged = statusChanged;
	}

	public String getTaskID() {
		return this.taskID;
	}

	public void setTaskID(String taskID) {
		setDirty(true);
		this.taskID = taskID;
	}
	
	public void setTaskIDValue(String taskID) {
		this.taskID = taskID;
	}
	
	public String getTaskStatus() {
		return this.taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		setDirty(true);
		this.taskStatus = taskStatus;		
	}
	
	public void setTaskStatusValue(String taskStatus) {
		this.taskStatus = taskStatus;		
	}

	public String getTaskTypeID() {
		return this.taskTypeID;
	}

	public void setTaskTypeID(String taskTypeID) {
		setDirty(true);
		this.taskTypeID = taskTypeID;		
	}

	public void setTaskTypeIDValue(String taskTypeID) {
		this.taskTypeID = taskTypeID;		
	}

	public List<String> getTaskUsers() {
		return this.taskUsers;
	}
	
	public List<String> getNewTaskUsers() {
		return newTaskUsers;
	}
	
	/**
	 * Duplicates are ignored. The process is marked modified only when the list actually grows, so
	 * adding "u1" twice adds it once and notifies once.
	 */
	public void addTaskUser(String taskUser) {
		if (!this.taskUsers.contains(taskUser)) {
			process.updateModified();
			this.taskUsers.add(taskUser);
			if (!newTaskUsers.contains(taskUser))
				newTaskUsers.add(taskUser);
		}
	}
	
	/**
	 * List.remove(Object) takes out the first matching entry; nothing happens when the user is
	 * absent.
	 */
	public void removeTaskUser(String taskUser) {
		if (this.taskUsers.contains(taskUser)) {
			process.updateModified();
			this.taskUsers.remove(taskUser);
			if (!deletedTaskUsers.contains(taskUser)) {				
				deletedTaskUsers.add(taskUser);
			}
		}
	}
	
	/**
	 * Replaces the list reference directly, without notifying the process or touching the new and
	 * deleted user lists.
	 */
	public void setTaskUsers(List<String> taskUsers) {
		this.taskUsers = taskUsers;		
	}

	public List<String> getDeletedTaskUsers() {
		return deletedTaskUsers;
	}
	
	/**
	 * Always marks the process modified and sets statusChanged, even when the value is unchanged.
	 * The date checks read the old status, so the assignment must stay last. 0 to 1 stamps
	 * startDate, 1 to 2 or 1 to 4 stamps endDate, and any other move, such as 0 to 2, leaves both
	 * dates unchanged.
	 */
	public void setStatus(int status) {
		process.updateModified();
		statusChanged = true;
		
		if (this.status == 0 && status == 1) {
			startDate = new Date();
		}
		if (this.status == 1 && 
			(status == 2 
			 || status == 4)) {
			endDate = new Date();
		}
		this.status = status;
	}

	public void addError(String errorMessage, String errorStackTrace, String serviceName) throws Exception {
		process.updateModified();
		errorsList.addError(errorMessage, errorStackTrace, serviceName);
	}

	public List<IBpmProcessError> getErrors() throws Exception {
		return errorsList.getErrors();
	}

	public BpmProcessErrors getErrorsList() {
		return errorsList;		
	}
	
	@Override
	public String getRootContextID() {
		return process.getRootContextID();
	}

	/**
	 * Assigns the status only, with no dates, no statusChanged flag and no process notification.
	 */
	public void setStatusValue(int status) {
		this.status = status;
	}

	/**
	 * Ignores the owning process, the dirty, new and status-changed flags, and the new and deleted
	 * user lists. Two steps with equal field values are equal even when they belong to different
	 * processes.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BpmProcessStep other = (BpmProcessStep) obj;
		if (contextID == null) {
			if (other.contextID != null)
				return false;
		} else if (!contextID.equals(other.contextID))
			return false;
		if (customFields == null) {
			if (other.customFields != null)
				return false;
		} else if (!customFields.equals(other.customFields))
			return false;
		if (endDate == null) {
			if (other.endDate != null)
				return false;
		} else if (!endDate.equals(other.endDate))
			return false;
		if (errorsList == null) {
			if (other.errorsList != null)
				return false;
		} else if (!errorsList.equals(other.errorsList))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (startDate == null) {
			if (other.startDate != null)
				return false;
		} else if (!startDate.equals(other.startDate))
			return false;
		if (status != other.status)
			return false;
		if (stepID == null) {
			if (other.stepID != null)
				return false;
		} else if (!stepID.equals(other.stepID))
			return false;
		if (taskID == null) {
			if (other.taskID != null)
				return false;
		} else if (!taskID.equals(other.taskID))
			return false;
		if (taskStatus == null) {
			if (other.taskStatus != null)
				return false;
		} else if (!taskStatus.equals(other.taskStatus))
			return false;
		if (taskTypeID == null) {
			if (other.taskTypeID != null)
				return false;
		} else if (!taskTypeID.equals(other.taskTypeID))
			return false;
		if (taskUsers == null) {
			if (other.taskUsers != null)
				return false;
		} else if (!taskUsers.equals(other.taskUsers))
			return false;
		return true;
	}

}
