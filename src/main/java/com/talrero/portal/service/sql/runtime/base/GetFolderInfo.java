/*
 * Looks up the folder type stored in TBLFOLDER for one item id and returns it as a one-element
 * row, built from the first match by the inherited getRecord.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

public class GetFolderInfo extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spGetFolderInfo";
    }

    public String getPackageName() {
        return null;
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types)
            throws java.sql.SQLException, ServerBusyException, DeadlockException {
        Integer idThing = (Integer) args[0];
        ResultSet rs = worker.executeQuery(
                "SELECT FOLDERTYPE FROM TBLFOLDER WHERE IDTHING = ?",
                new Object[] { idThing }, null);
        // A missing row gives a one-element array holding null, not null itself, so the result
        // length stays one.
        if (rs.next()) {
            return getRecord(worker, rs, types);
        } else {
            return new Object[] { null };
        }
    }

}
