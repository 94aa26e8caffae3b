/*
 * Adds an event to the SQL Server queue and returns its generated id. The id is taken from the
 * worker itself rather than by running a second query.
 */
package com.talrero.rtl.dbqueue.impl.db.sqlserver;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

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
		// parameters must be ordered body, created date, listener. The extra true argument is
		// passed only in this file's insert call.
		worker.executeUpdate("INSERT INTO T_SIMPLE_QUEUE (EVENT_BODY, CREATED_DATE, LISTENER) VALUES (?,?,?)", parameters, null, true);
		// The result is whatever the worker reports as the last inserted identity, so this must
		// follow the insert on the same worker.
		return new Object[] { worker.getLastInsertedIdentity() }; 
	}

	
}
