/*
 * A process instance, returned by IBpmProcessManager.createProcess, createSubprocess or
 * getProcess; its steps and transitions are keyed by step ID strings, and the whole instance goes
 * back through IBpmProcessManager.updateProcess.
 */
package com.talrero.bpm.process;

import java.util.Date;
import java.util.List;

public interface IBpmProcess
{
	public String getID();

	public String getName();

	public void setName(String processName);

	public String getParentProcessID();

	public String getParentStepID();

	public IBpmProcessDefinition getProcessDefinition() throws Exception;

	public int getStatus();

	public void setStatus(int status);

	public String getCreatedBy();

	public Date getLastModifiedDate();

	public String getLastModifiedBy();

	public IBpmProcessStep addStep(String stepID) throws Exception;

	public void deleteStep(String stepID) throws Exception;

	public IBpmProcessStep getStep(String stepID) throws Exception;

	public List<IBpmProcessStep> getSteps() throws Exception;

	/**
	 * Both ends are named by step ID, and each returned transition carries the time it was
	 * recorded.
	 */
	public IBpmProcessTransition addTransition(String fromStepID, String toStepID) throws Exception;

	public List<IBpmProcessTransition> getTransitions() throws Exception;

	public void addError(String what, String where, String stack) throws Exception;

	public List<IBpmProcessError> getErrors() throws Exception;
}
