/*
 * Stores an event body in t_jms_events under an ID drawn from an Oracle sequence and returns that
 * ID so the caller can refer to the event; the queue table is not touched here.
 */
package com.talrero.portal.jms.db.impl.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.BlobWrapper;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Save a new event onto the events table
 */
public class EventSave extends BaseStoredProcedure {

    public String getName() {
        return "spJMSEventSave";
    }

	public Object [] executeQuery(ISqlWorker worker, Object [] args,int [] outTypes) throws SQLException, ServerBusyException, DeadlockException {
		// args[0] must be the raw event body as a byte array, or the cast fails.
		byte [] body = ((byte [])args[0]);

		// The ID is fetched before the insert because the insert supplies event_id explicitly; one
		// rs.next() is enough since this select yields a single row.
		ResultSet rs = worker.executeQuery("select seq_id_jms_event.nextval from dual");
		rs.next();

		int eventID = rs.getInt(1);
        worker.executeUpdate("insert into t_jms_events (event_id, event_body, created) values (?,?,?)",new Object[] {
            new Integer(eventID),
            new BlobWrapper(body),
            new Long(System.currentTimeMillis())    
        },null);

		return new Object[] { new Integer(eventID) };
	}
}
