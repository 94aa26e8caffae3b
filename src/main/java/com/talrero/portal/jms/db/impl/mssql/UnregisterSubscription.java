/*
 * Removes a subscription and every queue entry still waiting for it, using args[0] as the
 * subscription id for both deletes.
 */
package com.talrero.portal.jms.db.impl.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnregisterSubscription extends BaseStoredProcedure {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
    public UnregisterSubscription() {
        super();
    }

    public String getName() {
        return "spJMSUnregisterSubscription";
    }

    public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
    	logger.info("Removing existing subscription: "+args[0]);
        worker.executeUpdate("DELETE FROM T_JMS_SUBSCRIPTIONS WHERE SUBSCRIPTION_ID = ?", args, null);
        // Queue rows are cleared as well, so no pending entries are left pointing at the removed
        // subscription.
        worker.executeUpdate("DELETE FROM T_JMS_QUEUE WHERE SUBSCRIPTION_ID = ?", args, null);
        // Always reports 0, whatever number of rows the deletes touched.
        return 0;
    }
}
