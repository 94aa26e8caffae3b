/*
 * Removes one queue entry once its event has reached a subscription, so the poll query stops
 * returning that pair; args are ordered subscription id then event id, and the delete reports how
 * many rows it removed.
 */
package com.talrero.portal.jms.db.impl.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class EventDelivered extends BaseStoredProcedure {

    public EventDelivered() {
        super();
    }

    public String getName() {
        return "spJMSEventDelivered";
    }

    public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
        // the event has been delivered to this subscription, so its queue entry goes
        int updated = worker.executeUpdate("DELETE FROM T_JMS_QUEUE WHERE SUBSCRIPTION_ID = ? AND EVENT_ID = ?", args, null);
        // Zero means the pair was already gone.
        return updated;
    }
}
