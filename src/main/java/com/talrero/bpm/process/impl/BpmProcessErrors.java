package com.talrero.bpm.process.impl;

import com.talrero.bpm.process.IBpmProcessError;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The errors of one process or process step (its IContextAware). They are read from PRA_ERROR on
 * first use; new ones are written by SaveProcessErrors when the process is saved.
 */
public class BpmProcessErrors implements Cloneable
{
	BpmProcessManager processManager;
	IContextAware contextAware;
	/**
	 * Null means not loaded yet; getErrors loads the list on first use.
	 */
	List<IBpmProcessError> errors = null;

	public BpmProcessErrors(BpmProcessManager processManager, IContextAware contextAware)
	{
		this.processManager = processManager;
		this.contextAware = contextAware;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		BpmProcessErrors copy = (BpmProcessErrors) super.clone();
		// A list that was never loaded stays null in the copy, so the copy loads on its own first
		// use. Each error is cloned so the new flag can change on one side only.
		if (errors != null)
		{
			copy.errors = new ArrayList<IBpmProcessError>(errors.size());
			for (IBpmProcessError error : errors)
				copy.errors.add((IBpmProcessError) ((BpmProcessError) error).clone());
		}
		return copy;
	}

	public IContextAware getContextAware()
	{
		return contextAware;
	}

	/**
	 * Loads the stored errors on first call.
	 */
	public List<IBpmProcessError> getErrors() throws Exception
	{
		if (errors == null)
			load();
		return errors;
	}

	/**
	 * The errors held in memory, or null when none were loaded or added yet.
	 */
	public List<IBpmProcessError> getErrorsList()
	{
		return errors;
	}

	public void clearErrors()
	{
		// This leaves an empty, loaded list, so getErrors will no longer read the stored errors.
		errors = new ArrayList<IBpmProcessError>();
	}

	/**
	 * Adds a new error, stamped with the current UTC time and this server's ID, to the stored ones.
	 */
	public void addError(String errorMessage, String errorStackTrace, String serviceName) throws Exception
	{
		// Going through getErrors loads the stored errors first, so the new one is appended after
		// them. Both iterations are recorded as 1.
		getErrors().add(new BpmProcessError(BpmProcessManager.getCurrentDateInUTC(), BpmProcessManager.getCurrentServerID(),
				1, 1, errorMessage, errorStackTrace, serviceName, true));
	}

	/**
	 * Adds a stored error from a PRA_ERROR row (AUDITTIMESTAMP, SERVERID, INSTANCEID,
	 * INSTANCEITERATION, STEPID, STEPITERATION, ERRORMESSAGE, ERRORSTACKTRACE, SERVICENAME).
	 */
	public void addError(ResultSet rs) throws SQLException
	{
		// The list is created when the first row is added.
		if (errors == null)
			errors = new ArrayList<IBpmProcessError>();
		// The instance and step IDs in columns 3 and 5 are not kept.
		errors.add(new BpmProcessError(rs.getTimestamp(1), rs.getString(2), rs.getInt(4), rs.getInt(6),
				rs.getString(7), rs.getString(8), rs.getString(9), false));
	}

	protected synchronized void load() throws Exception
	{
		try (ISqlWorker worker = DataManager.createWorker(processManager.getDatasource()))
		{
			worker.executeQueryProcOut("spLoadProcessErrors", new Object[] { this }, new int[0]);
		}
		// If no row was added, an empty list still marks the errors as loaded, so the query is not
		// repeated.
		if (errors == null)
			errors = new ArrayList<IBpmProcessError>();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		BpmProcessErrors other = (BpmProcessErrors) obj;
		// The error lists are compared in order; two sets that were never loaded are equal
		// whatever their context.
		return errors == null ? other.errors == null : errors.equals(other.errors);
	}

	@Override
	public int hashCode()
	{
		return errors == null ? 0 : errors.hashCode();
	}
}
