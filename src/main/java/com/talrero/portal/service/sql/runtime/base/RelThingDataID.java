/*
 * Finds the IDREL of the TBLREL_THING row that matches the from id, to id and relation id in
 * params[0], params[1] and params[2].
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RelThingDataID extends BaseStoredProcedure implements IStoredProcedure {
    @Override
    public String getName() {
        return "spRelThingDataID";
    }

	@Override
    public String getPackageName() {
        return null;
    }

    @SuppressWarnings("resource")
    @Override
    public Object[] executeQuery(ISqlWorker context, Object[] params,  int[] nullIfEmpty) throws SQLException, ServerBusyException, DeadlockException {
        Integer idThing = (Integer)params[0];
        // This value is bound to IDTHINGTO, and idRelType below is the one matched against
        // IDTHINGREL.
        Integer idThingRel = (Integer)params[1];
        Integer idRelType = (Integer)params[2];
        final ResultSet resultSet = context.executeQuery("SELECT IDREL FROM TBLREL_THING R WHERE R.IDTHINGFROM = ? AND R.IDTHINGTO = ? AND R.IDTHINGREL = ?",
               new Object[] {idThing, idThingRel, idRelType}, null);

        // No match gives an array holding Integer 0, so a 0 in the first element means no relation
        // row was found.
        return (resultSet.next() ? getRecord(context,resultSet,nullIfEmpty) : new Object[]{new Integer(0)});
    }
}
