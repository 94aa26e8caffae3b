/*
 * Lists the subscription things owned by a given owner whose subscription OPERATION is -1,
 * returning type, id and the versioned, inactive and deleted flags, ordered by creation time. The
 * input array is read at indices 0, 2 and 3. A null subscriber at index 2 selects the owner-only
 * query; otherwise rows are also narrowed to that subscriber and source.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SubGroupOwnerList extends BaseStoredProcedure implements
		IStoredProcedure {

	public ResultSet executeQuery(ISqlWorker pWorker, Object[] pIn)
			throws SQLException, ServerBusyException, DeadlockException {

		Integer idThingOwner = (Integer) pIn[0];
		Integer idThingSubscriber = (Integer) pIn[2];
		Integer idThingSource = (Integer) pIn[3];

		// With no subscriber, the source at index 3 is not used and only the owner is bound.
		if (idThingSubscriber == null) {
			return pWorker.executeQuery("SELECT " + "T.IDTHINGXTYPE, "
					+ "T.IDTHING, " + "T.ISVERSIONED, " + "T.ISINACTIVE, "
					+ "T.ISDELETED " + "FROM " + "TBLSUBSCRIPTION S "
					+ "INNER JOIN " + "TBLTHING T "
					+ "ON S.IDTHINGSUBSCRIPTION = T.IDTHING "
					+ "AND T.IDTHINGOWNER = ? "
					+ "AND S.OPERATION = -1 ORDER BY T.CREATED",
					new Object[] { idThingOwner }, null);
		}

		// Bind order follows the placeholders: the owner in the join, then the subscriber and
		// source in the WHERE clause. A null source matches no rows, since = never holds against
		// NULL.
		return pWorker.executeQuery("SELECT " + "T.IDTHINGXTYPE, "
				+ "T.IDTHING, " + "T.ISVERSIONED, " + "T.ISINACTIVE, "
				+ "T.ISDELETED " + "FROM " + "TBLSUBSCRIPTION S " + "INNER JOIN "
				+ "TBLTHING T "
				+ "ON S.IDTHINGSUBSCRIPTION = T.IDTHING "
				+ "    AND T.IDTHINGOWNER = ? "
				+ "AND S.OPERATION = -1 " + "WHERE  "
				+ "IDTHINGSUBSCRIBER = ?  " + "AND IDTHINGSOURCE = ? ORDER BY T.CREATED",
				new Object[] { idThingOwner, idThingSubscriber, idThingSource },
				null);
	}

	public String getName() {
		return "spSub_GroupOwner_list";
	}

	public String getPackageName() {

		return null;
	}

}
