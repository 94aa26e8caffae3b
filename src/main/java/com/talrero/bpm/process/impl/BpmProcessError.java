/*
 * Holds the values of one process or step error, all set through the constructor; of these only
 * the new flag has a setter. BpmProcessErrors creates these with the flag true from addError,
 * using iteration 1 for both iterations, and with the flag false when reading PRA_ERROR rows.
 * BpmProcessErrors compares and hashes its lists through equals and hashCode.
 */
package com.talrero.bpm.process.impl;

import com.talrero.bpm.process.IBpmProcessError;
import java.util.Date;
import java.util.Objects;

/**
 * One PRA_ERROR row. Errors created here are new until SaveProcessErrors has written them.
 */
public class BpmProcessError implements IBpmProcessError, Cloneable
{
	Date timestamp;
	String serverID;
	int instanceIteration;
	int stepIteration;
	String errorMessage;
	String errorStackTrace;
	String serviceName;
	/**
	 * True when created in memory by BpmProcessErrors.addError, false when read from a PRA_ERROR
	 * row; afterwards it changes only through setNew.
	 */
	boolean isNew;

	public BpmProcessError(Date timestamp, String serverID, int instanceIteration, int stepIteration, String errorMessage, String errorStackTrace, String serviceName, boolean isNew)
	{
		this.timestamp = timestamp;
		this.serverID = serverID;
		this.instanceIteration = instanceIteration;
		this.stepIteration = stepIteration;
		this.errorMessage = errorMessage;
		this.errorStackTrace = errorStackTrace;
		this.serviceName = serviceName;
		this.isNew = isNew;
	}

	/**
	 * Shallow copy: the timestamp Date object is shared between the copy and the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public String getServerID()
	{
		return serverID;
	}

	public int getInstanceIteration()
	{
		return instanceIteration;
	}

	public int getStepIteration()
	{
		return stepIteration;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public String getErrorStackTrace()
	{
		return errorStackTrace;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public boolean isNew()
	{
		return isNew;
	}

	public void setNew(boolean isNew)
	{
		this.isNew = isNew;
	}

	/**
	 * Equality covers the stored values, not the new flag.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		BpmProcessError other = (BpmProcessError) obj;
		return instanceIteration == other.instanceIteration && stepIteration == other.stepIteration
			&& Objects.equals(timestamp, other.timestamp) && Objects.equals(serverID, other.serverID)
			&& Objects.equals(errorMessage, other.errorMessage) && Objects.equals(errorStackTrace, other.errorStackTrace)
			&& Objects.equals(serviceName, other.serviceName);
	}

	@Override
	public int hashCode()
	{
		// Hashes only the timestamp and message, both of which are part of equals, so equal errors
		// hash alike; for example, two errors that differ only in stack trace share a hash but are
		// not equal.
		return (timestamp == null ? 0 : timestamp.hashCode()) * 31 + (errorMessage == null ? 0 : errorMessage.hashCode());
	}
}
