package com.talrero.portal.jms.db.impl.mysql;

/**
 * Mark a particular event type as delivered in the queue
 */
public class EventDelivered extends com.talrero.portal.jms.db.impl.mssql.EventDelivered {

}
