/*
 * Finds or creates a subscription for a destination and name and returns its ID. It reuses a row
 * matched on destination_id and subscription_name; otherwise it takes an ID from seq_id_jms_subs
 * and inserts a row with the client ID and timestamp. Both paths log the outcome.
 */
package com.talrero.portal.jms.db.impl.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Register a new subscription on the destination
 */
public class RegisterSubscription extends BaseStoredProcedure {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    public String getName() {
        return "spJMSRegisterSubscription";
    }

	public Object [] executeQuery(ISqlWorker worker, Object [] args,int [] outTypes) throws SQLException, ServerBusyException, DeadlockException {
		// args must be, in order, an Integer destination ID, a String name, a String client ID and
		// a Long timestamp; a wrong type fails the cast.
		Integer destinationID = (Integer)args[0];
		String subName		= (String)args[1];
		String clientID		= (String)args[2];
        Long	timestamp	= (Long)args[3];

        // first see if the subscription already exists...
        ResultSet rs = worker.executeQuery("select subscription_id from t_jms_subscriptions where destination_id = ? and subscription_name = ?",new Object [] { destinationID, subName },null);
        if (rs.next()) {
            // client_id and timestamp are not compared, so a match with different values is reused
            // without updating them.
            Object [] rout = getRecord(worker,rs, outTypes);
            logger.info("Found existing subscription: " + (Integer)rout[0] + " for " + subName);
            return rout;
        }

        // grab new id
        rs = worker.executeQuery("select seq_id_jms_subs.nextval from dual");
        rs.next();

        int subsID = rs.getInt(1);
        // timestamp may be null; PublishQueue queues events only to subscriptions whose timestamp
        // is null or positive.
        worker.executeUpdate("insert into t_jms_subscriptions (subscription_id, destination_id, subscription_name, client_id, timestamp) VALUES (?,?,?,?,?)",new Object[] {
            new Integer(subsID),
            destinationID,
            subName,
            clientID,
            timestamp

        },null);

        logger.info("Created New subscription: " + subsID + " for " + subName);

        return new Object[]{new Integer(subsID)};
	}    
}
