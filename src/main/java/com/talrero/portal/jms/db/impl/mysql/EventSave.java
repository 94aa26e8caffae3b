package com.talrero.portal.jms.db.impl.mysql;

/**
 * Save a new event onto the events table, and queue table
 */
public class EventSave extends com.talrero.portal.jms.db.impl.mssql.EventSave {

}
