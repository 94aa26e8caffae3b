/*
 * Finds or creates a subscription keyed by destination id and subscription name, logs which path
 * was taken and returns the subscription id. Args are ordered destination id, subscription name,
 * client id and timestamp.
 */
package com.talrero.portal.jms.db.impl.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterSubscription extends BaseStoredProcedure {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
    public RegisterSubscription() {
        super();
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] outTypes) throws SQLException, ServerBusyException, DeadlockException {
        Integer destinationID = (Integer) args[0];
        String subName = (String) args[1];
        String clientID = (String) args[2];
        Long timestamp = (Long) args[3];
        // Only destination and name identify a subscription; client id and timestamp are used only
        // when a row is inserted.
        ResultSet rs = worker.executeQuery("SELECT SUBSCRIPTION_ID FROM T_JMS_SUBSCRIPTIONS WHERE DESTINATION_ID = ? AND SUBSCRIPTION_NAME = ?",
                                           new Object[]{destinationID, subName}, null);
        // A match keeps its stored client id and timestamp, so a row marked -1 by
        // PurgeInactiveSubscriptions stays out of publishing until UpdateSubscriptions refreshes
        // it.
        if (rs.next()) {
            // subscription exists - return its id
            Object rout[] = getRecord(worker, rs, outTypes);
            logger.info("Found existing subscription: "+rout[0]+" for "+subName);
            return rout;
        } else {
            worker.executeUpdate(getInsertSQL(),
                                 new Object[] {destinationID, subName, clientID, timestamp}, null, true);
            // The identity of the insert just made is the new SUBSCRIPTION_ID.
            int lastID = worker.getLastInsertedIdentity();
            logger.info("Created New subscription: "+lastID+" for "+subName);
            return new Object[] {lastID};
        }
    }

    @Override
    public String getName() {
        return "spJMSRegisterSubscription";
    }

    protected String getInsertSQL() {
        return "INSERT INTO T_JMS_SUBSCRIPTIONS (DESTINATION_ID, SUBSCRIPTION_NAME, CLIENT_ID, TIMESTAMP) VALUES (?,?,?,?)";
    }

}
