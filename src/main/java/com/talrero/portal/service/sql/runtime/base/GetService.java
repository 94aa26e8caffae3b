/*
 * Returns the CLASS value stored in TBLSERVICE for one item id as a one-element row, converted by
 * the inherited getRecord.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

public class GetService    extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spGetService";
    }

    public String getPackageName() {
        return null;
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types)  
            throws java.sql.SQLException, ServerBusyException, DeadlockException {
        Integer idThing = (Integer) args[0];
        ResultSet rs = worker.executeQuery(
                "SELECT CLASS FROM TBLSERVICE WHERE IDTHING = ?", 
                new Object[] { idThing }, null);
        // Only the first row is read; a missing row yields a one-element array holding null, which
        // keeps the result length at one.
        if(rs.next()) {
            return getRecord(worker, rs, types);
        } else {
            return new Object[] { null };
        }
    }

}
