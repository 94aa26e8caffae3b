package com.talrero.portal.jms.db.impl.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class marks subscriptions that have not been updated since the given check time as inactive,
 * and on its first run deletes the subscriptions already marked inactive.
 */
public class PurgeInactiveSubscriptions extends BaseStoredProcedure {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Static, so the delete of marked subscriptions happens once per class load across all
	 * instances, not once per instance.
	 */
	static boolean runOnce = true;
	public String getName() {
        return "spJMSPurgeInactiveSubscriptions";
    }

	public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
		// Each subscription marked in an earlier process lifetime is logged and then deleted
		// before new marking starts.
		if (runOnce) {
			ResultSet rs = worker.executeQuery("SELECT SUBSCRIPTION_ID "+
        		  			  			       "FROM T_JMS_SUBSCRIPTIONS WHERE TIMESTAMP < 0");
			while (rs.next()) {
				logger.warn("Deleting inactive subscription: "+" "+rs.getInt(1));
			}
			worker.executeUpdate("DELETE FROM T_JMS_SUBSCRIPTIONS WHERE TIMESTAMP < 0", null, null);
			//If there are inactive persistent subscriptions in the database, delete them 
			runOnce = false;
		}
		
		// args[0] is the check time. Live subscriptions last updated before it are marked -1.
		// Queue-type rows, with CLIENT_ID '<queue>', are never marked.
		long timeStamp = (Long) args[0];
        ResultSet rs = worker.executeQuery("SELECT SUBSCRIPTION_ID "+
        		  						   "FROM T_JMS_SUBSCRIPTIONS "+
        		  						   "WHERE NOT CLIENT_ID = '<queue>' AND TIMESTAMP > 0 AND TIMESTAMP < ?", new Object[] {Long.valueOf(timeStamp)}, null);
        // The IDs are collected before updating, so the result set is fully read before any UPDATE
        // runs.
        Set<Integer> subscriptions = new HashSet<Integer>();
        // collect the subscriptions whose timestamp is older than the check time
        while(rs.next()) {
        	int subID = rs.getInt(1);
            subscriptions.add(subID);
        }

        // mark the stale subscriptions inactive
        for(Iterator<Integer> it = subscriptions.iterator(); it.hasNext();) {
            int subID = it.next().intValue();
            logger.warn("Found inactive subscription "+subID+". Check time: "+timeStamp);
            worker.executeUpdate("UPDATE T_JMS_SUBSCRIPTIONS SET TIMESTAMP = -1 WHERE SUBSCRIPTION_ID = ?", new Object[] {Integer.valueOf(subID)}, null);
        }

        return 0;
    }
	

}
