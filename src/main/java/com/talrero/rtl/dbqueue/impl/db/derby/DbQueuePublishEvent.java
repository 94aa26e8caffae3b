/*
 * Adds an event to the Derby queue and returns the id the database generated for it. The insert
 * supplies body, creation date and listener, so every other column takes what the table defines. A
 * follow-up query on the same worker then reads back the identity just assigned.
 */
package com.talrero.rtl.dbqueue.impl.db.derby;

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
		
		// identity_val_local() returns the identity most recently generated by an insert in the
		// current session. The query therefore has to come right after the insert on the same
		// worker, because another insert in between would change the value.
		ResultSet rs = worker.executeQuery("SELECT event_id FROM t_simple_queue WHERE event_id = identity_val_local()");
		rs.next();
		
		// The generated id is returned as the sole array element.
		return new Object[] { rs.getInt(1) }; 
	}

	
}
