/*
 * Fans a saved event out to the queue by adding one row per subscription on the destination; args
 * are ordered event id, destination id, then a subscription id to skip.
 */
package com.talrero.portal.jms.db.impl.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class PublishQueue extends BaseStoredProcedure {

    public PublishQueue() {
        super();
    }

    public String getName() {
        return "spJMSPublishQueue";
    }

    public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
        // Subscriptions with TIMESTAMP -1, as set by PurgeInactiveSubscriptions, or with 0 get no
        // entry; NULL timestamps still do.
        return worker.executeUpdate("INSERT INTO T_JMS_QUEUE (SUBSCRIPTION_ID, EVENT_ID) " +
                                    "(SELECT SUBSCRIPTION_ID, ? FROM T_JMS_SUBSCRIPTIONS WHERE DESTINATION_ID = ? AND SUBSCRIPTION_ID <> ? " +
                                    			"AND (TIMESTAMP IS NULL OR TIMESTAMP > 0))", args, null);
    }
}
