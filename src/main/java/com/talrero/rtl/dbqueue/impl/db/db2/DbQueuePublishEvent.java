/*
 * Adds an event to the DB2 queue and returns the id the database generated for it. The insert
 * names only body, creation date and listener, so every other column takes what the table defines.
 * A second query on the same worker then reads the new id back.
 */
package com.talrero.rtl.dbqueue.impl.db.db2;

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
		
		// identity_val_local() gives the identity value most recently assigned by an insert in the
		// current session. For that reason this query follows the insert on the same worker, and
		// an insert run in between would change the value read.
		ResultSet rs = worker.executeQuery("SELECT event_id FROM t_simple_queue WHERE event_id = identity_val_local()");
		rs.next();
		
		// The new id is the only element of the returned array.
		return new Object[] { rs.getInt(1) }; 
	}

	
}
