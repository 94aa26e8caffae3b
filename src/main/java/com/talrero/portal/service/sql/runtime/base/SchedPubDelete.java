/*
 * Deletes a scheduled publish with two statements on the same worker: first its target rows in
 * TBLSCHEDPUB_TOPIC, then the publish row itself. Only the second statement's count is returned.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

/**
 * Removes the scheduled publish args[0] and its targets.
 */
public class SchedPubDelete extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spSchedPub_delete";
    }

    public String getPackageName() {
        return null;
    }

    public int executeUpdate(ISqlWorker worker, Object[] args)
            throws java.sql.SQLException, ServerBusyException, DeadlockException {
        // The topic rows go first so that no row still names a removed publish id; the count of
        // this delete is discarded.
        worker.executeUpdate("DELETE FROM TBLSCHEDPUB_TOPIC WHERE IDSCHEDPUB = ?", new Object[] { args[0] }, null);
        // A result of 0 means no publish row matched, even when topic rows were removed by the
        // statement above.
        return worker.executeUpdate("DELETE FROM TBLSCHEDPUB WHERE IDSCHEDPUB = ?", new Object[] { args[0] }, null);
    }

}
