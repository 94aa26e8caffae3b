/*
 * Returns, for one thing, the things linked to it through TBLREL_THING, along with each link's
 * relation id, as an open ResultSet. The second argument picks the direction: true follows
 * outgoing links whose FROM side is the given thing, and false follows incoming links whose TO
 * side is it.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RelatedItems extends BaseStoredProcedure implements IStoredProcedure {

	public String getName() {
		return "spRelatedItems";
	}

	public String getPackageName() {
		return null;
	}

	public ResultSet executeQuery(ISqlWorker sqlWorker, Object[] arrayObject) throws SQLException, ServerBusyException, DeadlockException {
		Integer idThing = (Integer) arrayObject[0];
		// Unboxing means a null flag here throws NullPointerException before any query runs.
		boolean isFrom = ((Boolean) arrayObject[1]).booleanValue();
		if(isFrom) {
			return sqlWorker.executeQuery("SELECT T.IDTHINGXTYPE, T.IDTHING, R.IDTHINGREL FROM TBLTHING T INNER JOIN TBLREL_THING R ON T.IDTHING = R.IDTHINGTO WHERE R.IDTHINGFROM = ?", new Object[] {idThing}, null);
		}
		return sqlWorker.executeQuery("SELECT T.IDTHINGXTYPE, T.IDTHING, R.IDTHINGREL FROM TBLTHING T INNER JOIN TBLREL_THING R ON T.IDTHING = R.IDTHINGFROM WHERE R.IDTHINGTO = ?", new Object[] {idThing}, null);
	}

}
