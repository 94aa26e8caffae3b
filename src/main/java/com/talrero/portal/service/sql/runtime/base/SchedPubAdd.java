package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

/**
 * Records a scheduled publish (SchedPubService.addScheduledPublish): args are the thing's type, id and
 * versioned flag, the user's id, the start date, the time it was added and the end date. Returns the new
 * publish id.
 */
public class SchedPubAdd extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spSchedPub_add";
    }

    public String getPackageName() {
        return null;
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types)
            throws java.sql.SQLException, ServerBusyException, DeadlockException {
        // INSERT ... RETURNING hands back the generated IDSCHEDPUB as a one-row result.
        ResultSet rs = worker.executeQuery(
                "INSERT INTO TBLSCHEDPUB (IDTYPE, IDTHING, ISVERSIONED, IDTHINGUSER, STARTDATE, CREATED, ENDDATE) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?) RETURNING IDSCHEDPUB",
                new Object[] { args[0], args[1], Boolean.TRUE.equals(args[2]) ? 1 : 0, args[3], args[4], args[5], args[6] }, null);
        // Moves onto the single returned row before getRecord reads it with the given types.
        rs.next();
        return getRecord(worker, rs, types);
    }

}
