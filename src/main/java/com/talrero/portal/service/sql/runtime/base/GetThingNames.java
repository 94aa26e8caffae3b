/*
 * Returns every name row of one item from TBLTHINGNAME, with its ITEMNAME, DESCRIPTION, IDLANG and
 * IDNAME, as an open result set.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

public class GetThingNames extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spGetThingNames";
    }

    public String getPackageName() {
        return null;
    }

    public ResultSet executeQuery(ISqlWorker worker, Object[] args)
            throws java.sql.SQLException, ServerBusyException, DeadlockException {
        Integer idThing = (Integer) args[0];
        // Ordering by IDNAME gives callers the same row order on each call for the same item.
        return worker.executeQuery(
                "SELECT ITEMNAME, DESCRIPTION,  IDLANG, IDNAME FROM TBLTHINGNAME WHERE IDTHING = ? ORDER BY IDNAME", 
                new Object[] { idThing }, null);
    }

}
