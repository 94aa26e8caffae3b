/*
 * Selects the queue rows that are ready for delivery on SQL Server. A row qualifies when it is
 * still pending (DELIVERY_STATE 0) and its redelivery date is either unset or no later than the
 * cutoff passed in. The ResultSet holds id, body, creation date, redelivery count and listener.
 */
package com.talrero.rtl.dbqueue.impl.db.sqlserver;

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
		// The READPAST table hint makes SQL Server skip rows that other transactions hold locks on
		// instead of waiting for them, so a poll can miss rows that are still locked. parameters
		// holds only the cutoff.
		return worker.executeQuery("SELECT EVENT_ID, EVENT_BODY, CREATED_DATE, REDELIVERY_COUNT, LISTENER FROM " +
		                           "T_SIMPLE_QUEUE (READPAST) WHERE DELIVERY_STATE = 0 AND (REDELIVERY_DATE IS NULL OR REDELIVERY_DATE <= ?)", parameters, null);
	}
}
