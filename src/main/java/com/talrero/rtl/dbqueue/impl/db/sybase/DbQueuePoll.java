/*
 * Reads queue rows that are still undelivered (delivery state 0) and whose redelivery date is
 * either unset or not after the bound parameter, through the stored-procedure base class.
 */
package com.talrero.rtl.dbqueue.impl.db.sybase;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DbQueuePoll extends BaseStoredProcedure
{
	public String getName()
	{
		return "spDbQueuePoll";
	}

	public ResultSet executeQuery(ISqlWorker m_Worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException
	{
		// The query has one placeholder, so args supplies the cutoff date compared with
		// REDELIVERY_DATE.
		return m_Worker.executeQuery("" +
			"SELECT EVENT_ID, EVENT_BODY, CREATED_DATE, REDELIVERY_COUNT, LISTENER " +
			"FROM T_SIMPLE_QUEUE" +
			" WHERE DELIVERY_STATE = 0 AND (REDELIVERY_DATE IS NULL OR REDELIVERY_DATE <= ?)", args, null);
	}
}
