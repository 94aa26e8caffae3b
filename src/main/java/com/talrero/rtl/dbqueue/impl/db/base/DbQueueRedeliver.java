/*
 * Puts a queue event back into the pending state so polling can return it again, counting each
 * return and setting the earliest time it may be picked up.
 */
package com.talrero.rtl.dbqueue.impl.db.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class DbQueueRedeliver extends BaseStoredProcedure
{
	@Override
	public String getName()
	{
		return "spDbQueueRedeliver";
	}

	@Override
	public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException
	{
		// args follows the placeholders: redelivery date first, then event id. For example, a row
		// with redelivery_count 2 ends at 3 with delivery_state 0, and a poll returns it only once
		// its cutoff is at or after redelivery_date.
		return worker.executeUpdate("UPDATE t_simple_queue SET delivery_state = 0, redelivery_count = redelivery_count + 1, redelivery_date = ? WHERE event_id = ?", args, null);
	}

}
