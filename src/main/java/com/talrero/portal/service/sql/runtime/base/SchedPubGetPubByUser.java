package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

/**
 * The scheduled publishes of user args[0] as SchedPubService.listScheduledPublishes reads them: id, added
 * time, start and end dates, the thing's xtype and id, the user's id, the published and unpublished flags.
 */
public class SchedPubGetPubByUser extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spSchedPub_get_pub_by_user";
    }

    public String getPackageName() {
        return null;
    }

    public ResultSet executeQuery(ISqlWorker worker, Object[] args)
            throws java.sql.SQLException, ServerBusyException, DeadlockException {
        // Earliest start date first. The INNER JOIN leaves out publishes whose thing has no
        // TBLTHING row, and a user with none gets an empty result.
        return worker.executeQuery(
                "SELECT P.IDSCHEDPUB, P.CREATED, P.STARTDATE, P.ENDDATE, T.IDTHINGXTYPE, P.IDTHING, P.IDTHINGUSER, "
                + "P.ISPUBLISHED, P.ISUNPUBLISHED FROM TBLSCHEDPUB P INNER JOIN TBLTHING T ON T.IDTHING = P.IDTHING "
                + "WHERE P.IDTHINGUSER = ? ORDER BY P.STARTDATE",
                new Object[] { args[0] }, null);
    }

}
