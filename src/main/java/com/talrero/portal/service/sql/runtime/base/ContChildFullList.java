/*
 * Returns every item held by one container with its type and relationship ids, unfiltered. Type 3
 * items come first, type 2 next and the rest last, ordered by item id within each group.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ContChildFullList extends BaseStoredProcedure implements IStoredProcedure {

    @Override
    public String getName() {
        return "spContChildFullList";
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public ResultSet executeQuery(final ISqlWorker worker, final Object[] args) throws SQLException,
            ServerBusyException, DeadlockException {
        Integer idThing = (Integer) args[0];

        // Every container row is returned, so one item held under two relationships yields two
        // rows, told apart by IDTHINGREL.
        String SQL = "SELECT IDTHINGXTYPEITEM, IDTHINGITEM, IDTHINGREL FROM TBLREL_CONTAINER C "
                + "INNER JOIN TBLXTYPE X ON C.IDTHINGXTYPEITEM = X.IDTHING "
                + "WHERE IDTHINGCONTAINER = ? "
                + "ORDER BY CASE WHEN IDTYPE = 2 THEN 1 WHEN IDTYPE = 3 THEN 0 ELSE 2 END,"
                + " IDTHINGITEM";

        Object[] params = new Object[] { idThing };

        return (worker.executeQuery(SQL, params, null));
    }
}
