/*
 * Returns the subscription ID for a destination and subscription name, creating the subscription
 * when none exists. ins holds the destination ID, subscription name, client ID and a Long
 * timestamp. The lookup matches only destination and name, so an existing row is returned even
 * when its client ID or timestamp differ.
 */
package com.talrero.portal.jms.db.impl.db2;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterSubscription extends BaseStoredProcedure {
	private Logger logger=LoggerFactory.getLogger(getClass());

	
	public String getName() {
		return "spJMSRegisterSubscription";
	}

	@Override
	public Object[] executeQuery(ISqlWorker worker, Object[] ins,int[] outs) throws SQLException, ServerBusyException, DeadlockException {
		// Unpack the inputs
		Integer destinationID = (Integer)ins[0];
		String subName = (String)ins[1];
		String clientID = (String)ins[2];
		Long timestamp = (Long)ins[3];

		// Retrieve subscription
		ResultSet rs = worker.executeQuery("select subscription_id from t_jms_subscriptions where destination_id = ? AND subscription_name = ?", 
				new Object[] { destinationID, subName },
				null );
		// If found return it
		if (rs.next()) {
			Object[] rout=getRecord(worker, rs, outs);
			// The cast assumes getRecord puts the ID in the first slot as an Integer.
			logger.info("Found existing subscription: "+((Integer)rout[0])+" for "+subName);
			return rout;
			
		}
		// If not found create the subscription
		worker.executeUpdate("insert into t_jms_subscriptions (destination_id, subscription_name, client_id, timestamp) values (?,?,?,?)",
				new Object[] { destinationID, subName, clientID, timestamp },
				null
				);
		
	   // Get the identity
		rs = worker.executeQuery("select subscription_id from t_jms_subscriptions where subscription_id = identity_val_local()");
	    // identity_val_local() reads the ID this connection just generated, so the insert above
	    // must run on the same connection.
	    rs.next();
	    Object[] rout=getRecord(worker, rs, outs);
		// Both paths log at info, so each registration leaves one log line.
		logger.info("Created New subscription: "+rout[0]+" for "+subName);
		return rout;
	}

}
