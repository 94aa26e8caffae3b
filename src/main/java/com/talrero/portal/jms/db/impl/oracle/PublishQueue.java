/*
 * Fans a published event out with one INSERT ... SELECT, adding a T_JMS_QUEUE row for each
 * matching subscription of the destination.
 */
package com.talrero.portal.jms.db.impl.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

/**
 * Publish a new event into the queue
 */
public class PublishQueue extends BaseStoredProcedure {

    public String getName() {
        return "spJMSPublishQueue";
    }

	public int executeUpdate(ISqlWorker worker, Object [] args) throws SQLException, ServerBusyException, DeadlockException {
        // args follow the placeholders: event ID, destination ID, then a subscription ID to
        // exclude; subscriptions with TIMESTAMP 0 or below are skipped, while null passes.
        return worker.executeUpdate("INSERT INTO T_JMS_QUEUE "
                + "(SUBSCRIPTION_ID, EVENT_ID) "
                + "(SELECT SUBSCRIPTION_ID, ? FROM T_JMS_SUBSCRIPTIONS WHERE "
                + "DESTINATION_ID = ? AND SUBSCRIPTION_ID <> ? AND (TIMESTAMP IS NULL OR TIMESTAMP > 0))", args, null);
	}
}
