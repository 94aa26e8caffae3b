/*
 * Fetches at most batchSize pending queue entries for a set of subscription ids, joined with their
 * event bodies; the ids are joined into one comma list that is passed with the query whose IN
 * clause carries the {0} marker.
 */
package com.talrero.portal.jms.db.impl.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;

public class EventPoll extends BaseStoredProcedure {

    public EventPoll() {
        super();
    }

    public String getName() {
        return "spJMSEventPoll";
    }

    @SuppressWarnings("unchecked")
    public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
        Set<Integer> subscriptions = (Set<Integer>) args[0];
        int batchSize = (Integer) args[1];
        // An empty set returns null without touching the database, so callers must check for null
        // before reading rows.
        if (subscriptions.size() == 0) {
            return null;
        }

        StringBuffer paramsMarkers = new StringBuffer();
        // Ids are written in the set's iteration order, with commas only between them: {3, 7}
        // becomes "3,7".
        for (Iterator<Integer> it = subscriptions.iterator(); it.hasNext();) {
            Integer id = it.next();
            paramsMarkers.append(id);
            if (it.hasNext()) {
                paramsMarkers.append(",");
            }
        }

        return worker.executeQuery(getQuery(batchSize), null, new Object[] {paramsMarkers.toString()},
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, batchSize);
    }

    protected String getQuery(int batchSize) {
        // The batch size is concatenated into TOP and is also the fetch size, so a value of 50
        // yields at most 50 rows per poll.
        return "SELECT TOP "+batchSize+" EQ.SUBSCRIPTION_ID, EQ.EVENT_ID, E.EVENT_BODY FROM T_JMS_QUEUE EQ (NOLOCK)" +
                                       "INNER JOIN T_JMS_EVENTS E (NOLOCK) ON EQ.EVENT_ID = E.EVENT_ID WHERE EQ.SUBSCRIPTION_ID IN ({0})"; 
    }
}
