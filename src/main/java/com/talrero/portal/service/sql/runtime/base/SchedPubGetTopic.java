/*
 * Lists the targets of one scheduled publish by joining its TBLSCHEDPUB_TOPIC rows to TBLTHING, so
 * each row carries the topic's xtype beside its id; the open ResultSet is handed back to the
 * caller.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

/**
 * The targets (xtype and id of each topic) of the scheduled publish args[0].
 */
public class SchedPubGetTopic extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spSchedPub_get_topic";
    }

    public String getPackageName() {
        return null;
    }

    public ResultSet executeQuery(ISqlWorker worker, Object[] args)
            throws java.sql.SQLException, ServerBusyException, DeadlockException {
        // The inner join drops any link whose topic has no TBLTHING row, so fewer rows can come
        // back than the publish has links; with no ORDER BY, row order is left to the database.
        return worker.executeQuery(
                "SELECT T.IDTHINGXTYPE, P.IDTHINGTOPIC FROM TBLSCHEDPUB_TOPIC P INNER JOIN TBLTHING T ON T.IDTHING = P.IDTHINGTOPIC "
                + "WHERE P.IDSCHEDPUB = ?",
                new Object[] { args[0] }, null);
    }

}
