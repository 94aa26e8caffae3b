/*
 * Acknowledges one delivered event by deleting its queue row; ins must hold the subscription ID
 * and then the event ID.
 */
package com.talrero.portal.jms.db.impl.db2;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class EventDelivered extends BaseStoredProcedure {

	public String getName() {
		return "spJMSEventDelivered";
	}

	@Override
	public int executeUpdate(ISqlWorker worker, Object[] ins) throws SQLException, ServerBusyException, DeadlockException {
		// Returns the delete count, so zero means no queue row matched that pair.
		int updated = worker.executeUpdate("delete from t_jms_queue where subscription_id = ? and event_id = ?", ins, null);
		return updated;
	}

}
