/*
 * One step of a process instance, linked back to its process by getProcess and to the model by
 * getStepDefinition; it carries that step's task fields, task user list, custom fields and errors.
 */
package com.talrero.bpm.process;

import java.util.Date;
import java.util.List;

public interface IBpmProcessStep
{
	public IBpmProcess getProcess();

	public String getStepID();

	public IBpmProcessStepDefinition getStepDefinition() throws Exception;

	public String getName();

	public void setName(String name);

	public int getStatus();

	public void setStatus(int status);

	public Date getStartDate() throws Exception;

	public Date getEndDate() throws Exception;

	public String getTaskID();

	public void setTaskID(String taskID);

	public String getTaskStatus();

	public void setTaskStatus(String taskStatus);

	public String getTaskTypeID();

	public void setTaskTypeID(String taskTypeID);

	public List<String> getTaskUsers();

	public void addTaskUser(String taskUser);

	public void removeTaskUser(String taskUser);

	public IBpmProcessCustomFields getCustomFields();

	/**
	 * Unlike IBpmProcess.addError, this takes a message, a stack trace and a service name,
	 * matching the fields that IBpmProcessError exposes.
	 */
	public void addError(String errorMessage, String errorStackTrace, String serviceName) throws Exception;

	public List<IBpmProcessError> getErrors() throws Exception;
}
