/*
 * Lists the containers that hold a given item, optionally restricted to one relationship. For each
 * it returns the container's type, id, and versioned, inactive and deleted flags from TBLTHING.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Containers extends BaseStoredProcedure implements IStoredProcedure {

    @Override
    public String getName() {
        return "spContainers";
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public ResultSet executeQuery(final ISqlWorker worker, final Object[] args) throws SQLException,
            ServerBusyException, DeadlockException {
        Integer idThing = (Integer) args[0];
        Integer idThingRel = (Integer) args[1];

        String SQL = "SELECT T.IDTHINGXTYPE, T.IDTHING, T.ISVERSIONED, T.ISINACTIVE, T.ISDELETED "
                + "FROM  TBLREL_CONTAINER C INNER JOIN TBLTHING T ON C.IDTHINGCONTAINER = T.IDTHING "
                + "WHERE ((? = 1) OR (? < 1) OR (C.IDTHINGREL = ?)) AND (C.IDTHINGITEM = ?)";
        // The relationship filter is off when the id is null or below 1. The id is therefore bound
        // twice, once for the below-1 test and once for the equality test.
        Object[] params = new Object[] { new Boolean(idThingRel == null), idThingRel, idThingRel, idThing };

        return (worker.executeQuery(SQL, params, null));
    }
}
