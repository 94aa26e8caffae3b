package com.talrero.portal.jms.db.impl.oracle;

/**
 * Grab a batch of event IDs against a subscriberID
 */
public class EventPoll extends com.talrero.portal.jms.db.impl.mssql.EventPoll {

    // batchSize is the maximum number of events we'll try and deliver in a batch
    protected String getQuery(int batchSize) {
        // ROWNUM is applied before any ordering, so which rows fill the batch is not fixed; {0}
        // takes the subscription id list.
        return "SELECT /*+ USE_NL(EQ E) */ EQ.SUBSCRIPTION_ID, EQ.EVENT_ID, E.EVENT_BODY " +
            "FROM T_JMS_QUEUE EQ INNER JOIN T_JMS_EVENTS E ON EQ.EVENT_ID = E.EVENT_ID " +
            "WHERE EQ.SUBSCRIPTION_ID IN ({0}) AND ROWNUM <= " + batchSize;
    }
}
