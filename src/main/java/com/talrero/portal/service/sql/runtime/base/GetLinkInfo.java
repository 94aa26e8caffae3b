/*
 * Reads the URL and link target of one content item from TBLCONTENT by id and returns them as a
 * two-value row.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

public class GetLinkInfo   extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spGetLinkInfo";
    }

    public String getPackageName() {
        return null;
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types)  
            throws java.sql.SQLException, ServerBusyException, DeadlockException {
        Integer idThing = (Integer) args[0];
        ResultSet rs = worker.executeQuery(
                "SELECT URL, LINKTARGET FROM TBLCONTENT WHERE IDTHING = ?", 
                new Object[] { idThing }, null);
        // Only the first row is used; an id with no content row gives two empty strings, so
        // callers still get both positions filled.
        if(rs.next()) {
            return getRecord(worker, rs, types);
        } else {
            return new Object[] { "", "" };
        }
    }

}
