/*
 * Refreshes the TIMESTAMP of every subscription that belongs to one client, which keeps them clear
 * of the staleness check in PurgeInactiveSubscriptions.
 */
package com.talrero.portal.jms.db.impl.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class updates the timestamp on the subscription entities of the given client.
 */
public class UpdateSubscriptions extends BaseStoredProcedure {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	public String getName() {
        return "spJMSUpdateSubscriptions";
    }
    public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
    	String clientID = (String)args[0];
    	// A null args[1] throws on unboxing before any update runs.
    	long currentTime = (Long) args[1];
    	if (logger.isDebugEnabled())
    		logger.debug("Updating existing subscription: "+ clientID +" to ts-"+currentTime);
        // The update has no TIMESTAMP filter, so subscriptions already set to -1 become active
        // again and PublishQueue resumes queuing for them; the return value is the number of rows
        // changed.
        return worker.executeUpdate("UPDATE T_JMS_SUBSCRIPTIONS SET TIMESTAMP = ? WHERE CLIENT_ID = ?",
        		new Object[] {Long.valueOf(currentTime), clientID}, null);
    }
   
}
