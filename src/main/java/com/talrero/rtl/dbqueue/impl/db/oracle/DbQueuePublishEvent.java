/*
 * Adds an event to the Oracle queue by reserving its id first. The next value of a sequence is
 * fetched, put in front of the caller's three values, and written explicitly into event_id.
 * Because the id is known before the insert, it is returned without reading the row back.
 */
package com.talrero.rtl.dbqueue.impl.db.oracle;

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
	public Object[] executeQuery(final ISqlWorker worker, Object[] parameters, final int[] outTypes) throws SQLException, ServerBusyException, DeadlockException
	{
		// Dual is Oracle's one-row table, so this yields a single sequence value, and each call
		// consumes a new one.
		ResultSet rs = worker.executeQuery("SELECT SEQ_ID_SIMPLE_QUEUE.NextVal FROM Dual");
		rs.next();
		int eventID = rs.getInt(1);

		// Rebuilds the argument array so the id binds to the first placeholder. For example,
		// {body, date, listener} becomes {42, body, date, listener} when the sequence yields 42.
		// Reassigning the local variable leaves the caller's array unchanged.
		parameters = new Object[] { eventID, parameters[0], parameters[1], parameters[2] };

		worker.executeUpdate(
			"INSERT INTO t_simple_queue (event_id, event_body, created_date, listener) VALUES (?,?,?,?)", 
			parameters, 
			null);
		
		// The returned id is the sequence value fetched above.
		return new Object[] { eventID }; 
	}

	
}
