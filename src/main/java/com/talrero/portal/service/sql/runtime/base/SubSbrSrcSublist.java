/*
 * Lists the distinct subscription things held by one subscriber for one source, returning each
 * thing's type, id and versioned, inactive and deleted flags. pIn[0] is the subscriber and pIn[1]
 * the source, bound in that order. Both are matched by equality, so a null value finds nothing.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SubSbrSrcSublist extends BaseStoredProcedure implements
		IStoredProcedure {

	public String getName() {

		return "spSub_SbrSrcSub_list";
	}

	public String getPackageName() {

		return null;
	}

	public ResultSet executeQuery(ISqlWorker pWorker, Object[] pIn)
			throws SQLException, ServerBusyException, DeadlockException {
		Integer idThing = (Integer) pIn[0];
		Integer idThingSource = (Integer) pIn[1];
		return pWorker.executeQuery("SELECT DISTINCT "
				+ "T.IDTHINGXTYPE, "
				+ "T.IDTHING, "
				+ "T.ISVERSIONED, "
				+ "T.ISINACTIVE, "
				+ "T.ISDELETED "
				+ "FROM "
				+ "TBLSUBSCRIPTION S INNER JOIN TBLTHING T ON S.IDTHINGSUBSCRIPTION = T.IDTHING "
				+ "WHERE  IDTHINGSUBSCRIBER = ? " + " AND IDTHINGSOURCE     = ?",
				new Object[] { idThing, idThingSource }, null);
	}

}
