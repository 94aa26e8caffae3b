/*
 * Loads the subscriptions of one subscription thing and joins each to its subscriber's TBLTHING
 * row. It returns status, subscriber type and id, target property, source identifiers, delivery
 * and the recursive flag.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SubLoad extends BaseStoredProcedure implements IStoredProcedure {

	public ResultSet executeQuery(ISqlWorker pWorker, Object[] pIn)
			throws SQLException, ServerBusyException, DeadlockException {

		Integer idThing = (Integer) pIn[0];
		// STATUS and RECURSIVE column names come from getFieldName, while the other columns are
		// written literally. Only rows with OPERATION -1 are returned, and DISTINCT drops
		// duplicate joined rows.
		return pWorker.executeQuery("SELECT DISTINCT " + " "
				+ getFieldName("STATUS") + ", "
				+ "T1.IDTHINGXTYPE, "
				+ "T1.IDTHING, "
				+ "IDTARGETPROP, "
				+ "S.IDTHINGXTYPESOURCE, "
				+ "S.IDTYPESOURCE, "
				+ "S.IDTHINGSOURCE, "
				+ "DELIVERY, "
				+ getFieldName("RECURSIVE")
				+ " FROM " + "TBLSUBSCRIPTION S INNER JOIN TBLTHING T1 ON S.IDTHINGSUBSCRIBER = T1.IDTHING WHERE  IDTHINGSUBSCRIPTION = ? AND OPERATION = -1",
				new Object[] { idThing }, null);
	}

	public String getName() {
		return "spSub_Load";
	}

	public String getPackageName() {

		return null;
	}

}
