/*
 * Lists the items held directly by one container in TBLREL_CONTAINER, joined to TBLXTYPE for their
 * type, optionally narrowed by type and by relationship.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ContChild extends BaseStoredProcedure implements IStoredProcedure {

    @Override
    public String getName() {
        return "spContChild";
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public ResultSet executeQuery(final ISqlWorker worker, final Object[] args) throws SQLException,
            ServerBusyException, DeadlockException {
        Integer idThing = (Integer) args[0];
        // find children of the given type
        Integer idThingType = (Integer) args[1];
        // and of the given relationship as well
        Integer idThingRel = (Integer) args[2];

        // A type or relationship filter is skipped when its value is null (flag 1) or below 1, so
        // 0 or a negative value also means any. Rows come out with type 3 first, type 2 second and
        // all other types last, then by item id.
        String SQL = "SELECT IDTHINGXTYPEITEM, IDTHINGITEM, ISVERSIONEDITEM, "
                + "ISINACTIVEITEM, ISDELETEDITEM FROM TBLREL_CONTAINER C "
                + "INNER JOIN TBLXTYPE X ON C.IDTHINGXTYPEITEM = X.IDTHING "
                + "WHERE IDTHINGCONTAINER = ? AND ((IDTYPE = ?)  "
                + "OR (? = 1)  "
                + "OR (? <1)) "
                + "AND ((IDTHINGREL = ?) OR (? = 1) OR (? <1)) "
                + "ORDER BY CASE WHEN IDTYPE = 2 THEN 1 WHEN IDTYPE = 3 THEN 0 ELSE 2 "
                + "END, " + "IDTHINGITEM";

        // Each filter value is bound twice, once for the equality test and once for the below-1
        // test, so this array must follow the placeholder order exactly.
        Object[] params = new Object[] { idThing, idThingType, new Boolean(idThingType == null), idThingType, idThingRel,
                new Boolean(idThingRel == null), idThingRel };

        return (worker.executeQuery(SQL, params, null));
    }
}
