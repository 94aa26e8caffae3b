/*
 * Finds the item id of a relation by its name, joining TBLTHINGNAME to TBLTHING, keeping only rows
 * whose IDTYPE is 17 and returning the result as a one-element row.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

public class GetRelationID   extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spGetRelationID";
    }

    public String getPackageName() {
        return null;
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types)  
    throws java.sql.SQLException, ServerBusyException, DeadlockException {
        String relation = (String) args[0];
        ResultSet rs = worker.executeQuery(
                "SELECT T.IDTHING FROM TBLTHINGNAME N INNER JOIN TBLTHING T ON N.IDTHING=T.IDTHING WHERE ITEMNAME=? AND T.IDTYPE = 17", 
                new Object[] { relation }, null);
        // When several rows match, only the first one is used; no match returns Integer 0, so
        // callers test for zero rather than for null.
        if(rs.next()) {
            return getRecord(worker, rs, types);
        } else {
            return new Object[] { new Integer(0) };
        }
    }

}
