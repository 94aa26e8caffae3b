/*
 * Inserts one TBLEVENT row from nine positional parameters and returns the new row's identity in a
 * one-element array. The order of the params array must match the column order in getInsertSQL.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class EventSave extends BaseStoredProcedure implements IStoredProcedure {

	/** @see com.talrero.portal.service.sql.IStoredProcedure#getName() */
	public String getName() {
		return "spEvent_save";
	}

	/** @see com.talrero.portal.service.sql.IStoredProcedure#getPackageName() */
	public String getPackageName() {
		return null;
	}

	/* *******************************************************
	 *
	 * INSERT procedures methods
	 *
	 ********************************************************/

	/**
	 * Gets SQL query for INSERT statement.
	 *
	 * @return SQL query for INSERT statement.
	 */
	protected String getInsertSQL() {

		// STATUS and BODY are not set by this insert.
		return
		"INSERT INTO TBLEVENT (IDTYPEPUBLISHER, IDTHINGPUBLISHER, IDTYPESOURCE, IDTHINGSOURCE, " +
		"IDTHINGPROPERTY, BFROM, OPERATIONS,  QUEUETIME,  MIMETYPE)"+
		" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
	}

	public Object[] executeQuery(ISqlWorker worker, Object[] params, int[] types) throws SQLException, ServerBusyException, DeadlockException {

		// Each cast throws ClassCastException on a wrong type; null entries pass the casts and are
		// bound as null.
		Integer	idTypePublisher		= (Integer)params[0];
		Integer	idThingPublisher	= (Integer)params[1];
		Integer		idTypeSource	= (Integer)params[2];
		Integer		idThingSource	= (Integer)params[3];
		Integer		idThingProperty	= (Integer)params[4];

		Boolean		isFrom			= (Boolean)params[5];
		Integer		operation		= (Integer)params[6];
		Number		queueTime		= (Number)params[7];
		String		mimeType		= (String)params[8];

		// Values are bound in the same order as the nine placeholders.
		worker.executeUpdate(getInsertSQL(),
			new Object[] {
			idTypePublisher,
			idThingPublisher,
			idTypeSource,
			idThingSource,
			idThingProperty,
			isFrom,
			operation,
			queueTime,
			mimeType},
			null, true);

		// The identity is read from the same worker straight after the insert.
		return new Object[] {	worker.getLastInsertedIdentity() };
	}

} // End Of Class
