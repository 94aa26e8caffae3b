/*
 * Runs a lookup that returns all VWTHING columns for the containers of one item. The id passed
 * first is matched as IDTHINGITEM in TBLREL_CONTAINER, and each matching IDTHINGCONTAINER selects
 * its VWTHING row.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SubGetCritFolder extends BaseStoredProcedure implements
		IStoredProcedure {

	public ResultSet executeQuery(ISqlWorker pWorker, Object[] pIn)
			throws SQLException, ServerBusyException, DeadlockException {
		// pIn[0] must be an Integer; it is bound to the only placeholder in the query.
		Integer idThingCrit = (Integer) pIn[0];
		return pWorker.executeQuery("SELECT " +
				"A.* " +
			"FROM " +
				"VWTHING A " +
			"INNER JOIN " +
				"TBLREL_CONTAINER B ON A.IDTHING = B.IDTHINGCONTAINER " +
				"AND B.IDTHINGITEM = ?", new Object[] { idThingCrit }, null);
	}

	public String getName() {
		return "spSub_GetCritFolder";
	}

	public String getPackageName() {
		return null;
	}

}
