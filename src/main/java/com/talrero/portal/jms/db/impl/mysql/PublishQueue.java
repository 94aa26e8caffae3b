package com.talrero.portal.jms.db.impl.mysql;

/**
 * Publish a new event into the queue
 */
public class PublishQueue extends com.talrero.portal.jms.db.impl.mssql.PublishQueue {

}
