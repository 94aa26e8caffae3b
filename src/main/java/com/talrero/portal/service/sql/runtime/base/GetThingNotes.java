/*
 * Returns the notes attached to one item from TBLNOTE, with their IDTHINGUSER, CREATED and IDNOTE
 * values, as an open result set.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

public class GetThingNotes extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spGetThingNotes";
    }

    public String getPackageName() {
        return null;
    }

    public ResultSet executeQuery(ISqlWorker worker, Object[] args)
    throws java.sql.SQLException, ServerBusyException, DeadlockException {
        Integer idThing = (Integer) args[0];
        // Sorting by CREATED DESC puts the newest note first.
        return worker.executeQuery(
                "SELECT IDTHINGUSER, CREATED, IDNOTE, NOTE FROM TBLNOTE WHERE IDTHING = ? ORDER BY CREATED DESC", 
                new Object[] { idThing }, null);
    }

}
