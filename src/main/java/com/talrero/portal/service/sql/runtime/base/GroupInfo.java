/*
 * Reads the DN and email of one group from TBLGROUP by item id and returns them as one row.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

public class GroupInfo extends BaseStoredProcedure  implements IStoredProcedure {

    public String getName() {
        return "spGroupInfo";
    }

    public String getPackageName() {
        return null;
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types)  
            throws java.sql.SQLException, ServerBusyException, DeadlockException {
        Integer idThing = (Integer) args[0];
        ResultSet rs = worker.executeQuery(
                "SELECT DN, EMAIL FROM TBLGROUP WHERE IDTHING = ?", new Object[] { idThing }, null);
        // A missing group returns null itself rather than an array, so callers must check for null
        // before indexing the result.
        if(rs.next()) {
            return getRecord(worker, rs, types);
        } else {
            return null;
        }
    }

}
