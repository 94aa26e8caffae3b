/*
 * Removes one subscription's queue entry for one event with a parameterized delete and returns the
 * worker's update count.
 */
package com.talrero.portal.jms.db.impl.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

/**
 * Mark a particular event type as delivered in the queue
 */
public class EventDelivered extends BaseStoredProcedure {

    public String getName() {
        return "spJMSEventDelivered";
    }

	public int executeUpdate(ISqlWorker worker, Object [] args) throws SQLException, ServerBusyException, DeadlockException {
		// args must hold the subscription ID and then the event ID, in the order of the
		// placeholders; a result of 0 means no matching entry existed.
		int updated = worker.executeUpdate("delete from t_jms_queue where subscription_id = ? AND event_id = ?",args,null);
		return updated;
	}
}
