/*
 * Selects the queue rows that are ready for delivery on MySQL. A row qualifies when it is still
 * pending (delivery_state 0) and its redelivery date is either unset or no later than the given
 * cutoff. The ResultSet holds id, body, creation date, redelivery count and listener for each row.
 */
package com.talrero.rtl.dbqueue.impl.db.mysql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DbQueuePoll extends BaseStoredProcedure
{
	public DbQueuePoll()
	{
		super();
	}
		
	/* (non-Javadoc)
	 * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#getName()
	 */
	public String getName()
	{
		return "spDbQueuePoll";
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#executeQuery(com.talrero.portal.service.sql.ISqlWorker, java.lang.Object[])
	 */
	public ResultSet executeQuery(final ISqlWorker worker, final Object[] parameters) throws SQLException, ServerBusyException, DeadlockException
	{
		// parameters carries just the cutoff for the single placeholder. With the IS NULL branch,
		// events never sent back for redelivery are returned whatever the cutoff is.
		return worker.executeQuery("SELECT event_id, event_body, created_date, redelivery_count, listener FROM " +
		                           "t_simple_queue WHERE delivery_state = 0 AND (redelivery_date IS NULL OR redelivery_date <= ?)", parameters, null);
	}
}
