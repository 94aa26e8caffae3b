package com.talrero.portal.jms.db.impl.mysql;

/**
 * Grab a batch of event IDs against a subscriberID
 */
public class EventPoll extends com.talrero.portal.jms.db.impl.mssql.EventPoll {

    // batchSize is the maximum number of events we'll try and deliver in a batch
    protected String getQuery(int batchSize) {
        // The row cap is appended as a literal, so a batchSize of 0 yields LIMIT 0 and returns
        // nothing; {0} is left for the caller to fill with the subscription id list.
        return "SELECT EQ.SUBSCRIPTION_ID, EQ.EVENT_ID, E.EVENT_BODY FROM T_JMS_QUEUE EQ INNER JOIN " +
            "T_JMS_EVENTS E ON EQ.EVENT_ID = E.EVENT_ID WHERE EQ.SUBSCRIPTION_ID IN ({0}) LIMIT " + batchSize;
    }
}
