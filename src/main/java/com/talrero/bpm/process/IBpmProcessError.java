package com.talrero.bpm.process;

import java.util.Date;

/**
 * An error recorded against a process or a process step.
 */
public interface IBpmProcessError
{
	public Date getTimestamp();

	public String getServerID();

	/**
	 * Errors added through BpmProcessErrors.addError start with iteration 1.
	 */
	public int getInstanceIteration();

	public int getStepIteration();

	public String getErrorMessage();

	public String getErrorStackTrace();

	public String getServiceName();
}
