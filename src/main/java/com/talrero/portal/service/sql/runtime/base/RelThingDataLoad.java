/*
 * Loads the DATA column of TBLREL_THINGDATA for the TBLREL_THING relation given by the from id, to
 * id and relation id in params[0] to params[2], joining the two tables on IDREL.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RelThingDataLoad extends BaseStoredProcedure implements IStoredProcedure {
    @Override
    public String getName() {
        return "spRelThingDataLoad";
    }

	@Override
    public String getPackageName() {
        return null;
    }

    @SuppressWarnings("resource")
	@Override
	public ResultSet executeQuery(ISqlWorker context, Object[] params) throws SQLException, ServerBusyException, DeadlockException {
        Integer idThing = (Integer)params[0];
        // This value matches IDTHINGTO, and idRel below matches IDTHINGREL.
        Integer idThingRel = (Integer)params[1];
        Integer idRel = (Integer)params[2];
        ResultSet resultSet = context.executeQuery("SELECT DATA FROM TBLREL_THINGDATA D INNER JOIN TBLREL_THING R ON D.IDREL = R.IDREL "
                + "WHERE R.IDTHINGFROM = ? AND R.IDTHINGTO = ? AND R.IDTHINGREL = ?",
                new Object[] {idThing, idThingRel, idRel}, null);
        // The result set is returned open and unread, so the caller iterates over it and closes
        // it. A missing relation or data row gives an empty set.
        return resultSet;
    }
}
