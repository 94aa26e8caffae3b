/*
 * Completes delivery of a queue event by deleting its row from t_simple_queue by event id, so that
 * later polls cannot return it.
 */
package com.talrero.rtl.dbqueue.impl.db.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class DbQueueCommitDelivery extends BaseStoredProcedure
{
	@Override
	public String getName()
	{
		return "spDbQueueCommitDelivery";
	}

	@Override
	public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException
	{
		// args supplies the event id for the single placeholder; the row count returned is 0 when
		// no row has that id, for example after an earlier delete.
		return worker.executeUpdate("DELETE FROM t_simple_queue WHERE event_id = ?", args, null);
	}

}
