/*
 * Removes the single link between scheduled publish args[0] and topic args[1] from
 * TBLSCHEDPUB_TOPIC and returns the worker's count; the publish row and its other targets stay in
 * place.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

/**
 * Removes the target args[1] from the scheduled publish args[0].
 */
public class SchedPubDeleteTopic extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spSchedPub_delete_topic";
    }

    public String getPackageName() {
        return null;
    }

    public int executeUpdate(ISqlWorker worker, Object[] args)
            throws java.sql.SQLException, ServerBusyException, DeadlockException {
        // Both ids must match, so a topic that is not a target of this publish gives 0 rather than
        // an error.
        return worker.executeUpdate("DELETE FROM TBLSCHEDPUB_TOPIC WHERE IDSCHEDPUB = ? AND IDTHINGTOPIC = ?",
                new Object[] { args[0], args[1] }, null);
    }

}
