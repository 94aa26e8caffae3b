/*
 * Adds an event to the MySQL queue and returns the id generated for it. The insert supplies body,
 * creation date and listener. The new id is then read with the identity expression that the
 * worker's database runtime provides.
 */
package com.talrero.rtl.dbqueue.impl.db.mysql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DbQueuePublishEvent extends BaseStoredProcedure
{
	public DbQueuePublishEvent()
	{
		super();
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#getName()
	 */
	public String getName()
	{
		return "spDbQueuePublishEvent";
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#executeQuery(com.talrero.portal.service.sql.ISqlWorker, java.lang.Object[], int[])
	 */
	public Object[] executeQuery(final ISqlWorker worker, final Object[] parameters, final int[] outTypes) throws SQLException, ServerBusyException, DeadlockException
	{
		// parameters must be ordered body, created date, listener to match the three placeholders.
		worker.executeUpdate("INSERT INTO t_simple_queue (event_body, created_date, listener) VALUES (?,?,?)", parameters, null);
		
		// The identity expression comes from the worker's database runtime rather than being
		// written here. It is selected on its own, without a table, and the first column of the
		// first row is taken as the new id.
		ResultSet rs = worker.executeQuery("SELECT " + worker.getDatabaseRuntime().getIdentityFunction());
		rs.next();
		
		// The id is wrapped as the only element of the result array.
		return new Object[] { rs.getInt(1) }; 
	}

	
}
