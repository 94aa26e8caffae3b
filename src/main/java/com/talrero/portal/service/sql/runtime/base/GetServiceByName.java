/*
 * Looks up the id of a service by its CLASS value and item name, joining TBLSERVICE to
 * TBLTHINGNAME, and returns it as a one-element row.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

public class GetServiceByName    extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spGetServiceByName";
    }

    public String getPackageName() {
        return null;
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types)  
            throws java.sql.SQLException, ServerBusyException, DeadlockException {
        String type = (String) args[0];
        String name = (String) args[1];
        // DISTINCT collapses the duplicates that appear when one service has several name rows
        // matching the same ITEMNAME.
        ResultSet rs = worker.executeQuery(
                "SELECT DISTINCT S.IDTHING FROM TBLSERVICE S INNER JOIN TBLTHINGNAME N " +
                "ON S.IDTHING = N.IDTHING " + 
                " WHERE S.CLASS = ? AND N.ITEMNAME = ?", 
                new Object[] { type, name }, null);
        // Only the first distinct id is returned, and no match gives Integer 0.
        if(rs.next()) {
            return getRecord(worker, rs, types);
        } else {
            return new Object[] { new Integer(0) };
        }
    }

}
