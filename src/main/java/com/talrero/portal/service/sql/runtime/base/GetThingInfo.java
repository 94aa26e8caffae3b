/*
 * Returns the open result set of INFO values held in TBLINFO for the item id in args[0], and
 * leaves the reading of rows to the caller.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

public class GetThingInfo extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spGetThingInfo";
    }

    public String getPackageName() {
        return null;
    }

    public ResultSet executeQuery(ISqlWorker worker, Object[] args)
            throws java.sql.SQLException, ServerBusyException, DeadlockException {
        Integer idThing = (Integer) args[0];
        // No row check happens here, so an id with no entries yields an empty result set.
        return worker.executeQuery("SELECT INFO FROM TBLINFO WHERE IDTHING = ?",
                new Object[] { idThing }, null);
    }

}
