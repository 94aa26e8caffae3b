/*
 * Oracle query text for the inherited purge; unlike the MySQL version, the event select has no row
 * cap.
 */
package com.talrero.portal.jms.db.impl.oracle;

/**
 * Purge old events
 */
public class PurgeEvents extends com.talrero.portal.jms.db.impl.mssql.PurgeEvents {
    protected String getSelectEventsQuery() {
        return "SELECT EVENT_ID FROM T_JMS_EVENTS WHERE CREATED < ?";
    }

    protected String getSelectQueueQuery() {
        return "SELECT EVENT_ID FROM T_JMS_QUEUE";
    }

    protected String getDeleteEventsQuery() {
        // ROWNUM bounds each delete to NUM_OF_DELETED_EVENTS rows.
        return "DELETE FROM T_JMS_EVENTS WHERE CREATED < ? AND ROWNUM <= " + NUM_OF_DELETED_EVENTS;
    }


}
