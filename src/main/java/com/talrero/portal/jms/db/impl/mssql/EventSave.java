/*
 * Stores a new event body with its creation time and hands back the generated event id as a
 * one-element array.
 */
package com.talrero.portal.jms.db.impl.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.BlobWrapper;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class EventSave extends BaseStoredProcedure {

    public EventSave() {
        super();
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] outTypes) throws SQLException, ServerBusyException, DeadlockException {
        byte[] body = (byte[]) args[0];
        // CREATED is epoch milliseconds, the same scale PurgeEvents uses when it deletes events
        // older than its cutoff.
        worker.executeUpdate(getInsertSQL(), new Object[] {new BlobWrapper(body), new Long(System.currentTimeMillis())}, null, true);
        // The identity read right after the insert is the new EVENT_ID.
        return new Object[] {worker.getLastInsertedIdentity()};
    }

    public String getName() {
        return "spJMSEventSave";
    }
    
    protected String getInsertSQL() {
        return "INSERT INTO T_JMS_EVENTS (EVENT_BODY, CREATED) VALUES (?,?)"; 
    }
}
