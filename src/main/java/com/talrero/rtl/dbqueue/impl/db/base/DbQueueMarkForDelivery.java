/*
 * Claims a pending queue event by switching its delivery_state from 0 to 1, matched by event id.
 */
package com.talrero.rtl.dbqueue.impl.db.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class DbQueueMarkForDelivery extends BaseStoredProcedure
{
	@Override
	public String getName()
	{
		return "spDbQueueMarkForDelivery";
	}

	@Override
	public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException
	{
		// The delivery_state = 0 guard makes the claim conditional. A row already at 1 is left
		// alone and the call returns 0, so a result of 1 means this call switched the row.
		return worker.executeUpdate("UPDATE t_simple_queue SET delivery_state = 1 WHERE event_id = ? AND delivery_state = 0", args, null);
	}

}
