/*
 * Fans one event out to every other live subscription on its destination by inserting queue rows.
 * ins holds the event ID, the destination ID and the publisher's own subscription ID. The select
 * skips that subscription and any whose TIMESTAMP is zero or negative, and all the inserts run in
 * one transaction.
 */
package com.talrero.portal.jms.db.impl.db2;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PublishQueue extends BaseStoredProcedure {

	public String getName() {
		return "spJMSPublishQueue";
	}

	@Override
	public int executeUpdate(ISqlWorker worker, Object[] ins)
			throws SQLException, ServerBusyException, DeadlockException {

		Integer eventID = (Integer)ins[0];
		Integer destinationID = (Integer)ins[1];
		Integer subscriptionID = (Integer)ins[2];
		// Get other subscriptions
		ResultSet rsSubRecords = worker.executeQuery(
				"SELECT SUBSCRIPTION_ID FROM T_JMS_SUBSCRIPTIONS " +
			    "WHERE DESTINATION_ID = ? AND SUBSCRIPTION_ID <> ? AND " +
			    "(TIMESTAMP IS NULL OR TIMESTAMP > 0)",		
			    new Object[] { destinationID, subscriptionID },
			    null
			    );
		List<Integer> list = new ArrayList<Integer>();
		while ( rsSubRecords.next() ) {
			list.add(rsSubRecords.getInt(1));
		}
		// The select runs before the transaction begins, so only the inserts are committed
		// together.
		worker.beginTran();
		for ( int i = 0; i < list.size(); i++ ) {
			// Insert into event queue
			worker.executeUpdate(
				"INSERT INTO T_JMS_QUEUE (SUBSCRIPTION_ID, EVENT_ID) VALUES (?, ?)", 
			      new Object[] { list.get(i), eventID },
			      null
			      );
		}
		worker.commitTran();
		// Always returns 0, not the number of rows inserted.
		return 0;
	}

}
