/*
 * Fans an event out to a destination's subscriptions by inserting one T_JMS_QUEUE row per
 * subscription of that destination whose TIMESTAMP is null or positive, except one excluded
 * subscription.
 */
package com.talrero.portal.jms.db.impl.sybase;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class PublishQueue extends BaseStoredProcedure
{
	@Override
	public String getName()
	{
		return "spJMSPublishQueue";
	}

	@Override
	public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException
	{
		// The args bind in order as event id, destination id and excluded subscription id; the
		// method returns whatever worker.executeUpdate returns.
		return worker.executeUpdate("INSERT INTO T_JMS_QUEUE (SUBSCRIPTION_ID, EVENT_ID) (SELECT SUBSCRIPTION_ID, ? FROM T_JMS_SUBSCRIPTIONS NOHOLDLOCK READPAST WHERE DESTINATION_ID = ? AND SUBSCRIPTION_ID <> ? AND (TIMESTAMP IS NULL OR TIMESTAMP > 0))", args, null);
	}
}
