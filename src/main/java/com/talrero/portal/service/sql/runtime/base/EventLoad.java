/*
 * Loads one event by IDEVENT, joining VWTHING twice to return the publisher (T1) and source (T2)
 * columns beside the event fields.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class EventLoad extends BaseStoredProcedure implements IStoredProcedure {

	/** @see com.talrero.portal.service.sql.IStoredProcedure#getName() */
	public String getName() {
		return "spEvent_load";
	}

	/** @see com.talrero.portal.service.sql.IStoredProcedure#getPackageName() */
	public String getPackageName() {
		return null;
	}

	public ResultSet executeQuery(ISqlWorker worker, Object[] params) throws SQLException, ServerBusyException, DeadlockException {

		// Accepts any Number, for example an Integer or a Long.
		Number idEvent = (Number)params[0];

		// The STATUS column text comes from getFieldName. Because both joins are inner joins, an
		// event whose publisher or source is missing from VWTHING returns no row.
		return worker.executeQuery(
			"SELECT T1.*, T2.*, IDTHINGPROPERTY, BFROM, OPERATIONS, " +
			getFieldName("STATUS")+", " +
			"QUEUETIME, MIMETYPE, BODY FROM TBLEVENT E "+
			"INNER JOIN VWTHING T1 ON E.IDTHINGPUBLISHER = T1.IDTHING "+
			"INNER JOIN VWTHING T2 ON E.IDTHINGSOURCE = T2.IDTHING "+
			"WHERE IDEVENT = ?", new Object[] {idEvent}, null);
	}

} // End Of Class
