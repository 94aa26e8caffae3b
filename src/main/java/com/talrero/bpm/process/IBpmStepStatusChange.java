package com.talrero.bpm.process;

/**
 * A step status change to be written to the process audit.
 */
public interface IBpmStepStatusChange
{
	public String getProcessInstanceID() throws Exception;

	public int getProcessIteration() throws Exception;

	public String getStepID() throws Exception;

	public int getStepIteration() throws Exception;

	public int getStatus();

	public String getUserName() throws Exception;

	public String getServerID();

	public boolean isTaskAuditEnabled() throws Exception;
}
