/*
 * Inserts one row into TBLSCHEDPUB_TOPIC that links scheduled publish args[0] to topic args[1],
 * and returns the count the worker reports.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

/**
 * Adds the topic (folder) args[1] as a target of the scheduled publish args[0].
 */
public class SchedPubAddTopic extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spSchedPub_add_topic";
    }

    public String getPackageName() {
        return null;
    }

    public int executeUpdate(ISqlWorker worker, Object[] args)
            throws java.sql.SQLException, ServerBusyException, DeadlockException {
        // Both args are bound as given, with no cast or null check, so args must hold at least two
        // entries; a shorter array throws ArrayIndexOutOfBoundsException.
        return worker.executeUpdate("INSERT INTO TBLSCHEDPUB_TOPIC (IDSCHEDPUB, IDTHINGTOPIC) VALUES (?, ?)",
                new Object[] { args[0], args[1] }, null);
    }

}
