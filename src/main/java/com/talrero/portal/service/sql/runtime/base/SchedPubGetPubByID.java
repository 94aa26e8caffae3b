package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

/**
 * The scheduled publish args[0] as SchedPubService.getScheduledPublishById reads it: added time, start and
 * end dates, the thing's xtype and id, the user's id, the published and unpublished flags.
 */
public class SchedPubGetPubByID extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spSchedpub_get_pub_by_ID";
    }

    public String getPackageName() {
        return null;
    }

    public ResultSet executeQuery(ISqlWorker worker, Object[] args)
            throws java.sql.SQLException, ServerBusyException, DeadlockException {
        // The INNER JOIN drops a publish whose thing has no TBLTHING row, so this reads the same
        // as an unknown id. Keep the column order the reader expects.
        return worker.executeQuery(
                "SELECT P.CREATED, P.STARTDATE, P.ENDDATE, T.IDTHINGXTYPE, P.IDTHING, P.IDTHINGUSER, P.ISPUBLISHED, P.ISUNPUBLISHED "
                + "FROM TBLSCHEDPUB P INNER JOIN TBLTHING T ON T.IDTHING = P.IDTHING WHERE P.IDSCHEDPUB = ?",
                new Object[] { args[0] }, null);
    }

}
