/*
 * Reads the created and modified dates and the IDTHINGOWNER of one item from TBLTHING, returning
 * them as one row through the inherited getRecord.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

public class GetThingDates extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spGetThingDates";
    }

    public String getPackageName() {
        return null;
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types)
            throws java.sql.SQLException, ServerBusyException, DeadlockException {
        Integer idThing = (Integer) args[0];
        ResultSet rs = worker.executeQuery(
                "SELECT CREATED, MODIFIED, IDTHINGOWNER FROM TBLTHING WHERE IDTHING = ?", 
                new Object[] { idThing }, null);

        // The cursor has to be moved onto the first row before getRecord reads from it.
        rs.next();
        return getRecord(worker, rs, types);
    }

}
