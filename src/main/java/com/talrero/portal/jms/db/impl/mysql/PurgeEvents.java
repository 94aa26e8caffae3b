/*
 * Supplies MySQL query text for the inherited purge, overriding three query getters of the SQL
 * Server version.
 */
package com.talrero.portal.jms.db.impl.mysql;

/**
 * Purge old events
 */
public class PurgeEvents extends com.talrero.portal.jms.db.impl.mssql.PurgeEvents {
    protected String getSelectEventsQuery() {
        // LIMIT 0, 1000 returns at most the first 1000 events created before the bound cutoff.
        return "SELECT EVENT_ID FROM T_JMS_EVENTS WHERE CREATED < ? LIMIT 0, " + 1000;
    }

    protected String getSelectQueueQuery() {
        return "SELECT EVENT_ID FROM T_JMS_QUEUE ";
    }

    protected String getDeleteEventsQuery() {
        return "DELETE FROM T_JMS_EVENTS WHERE CREATED < ? LIMIT " + NUM_OF_DELETED_EVENTS;
    }

}
