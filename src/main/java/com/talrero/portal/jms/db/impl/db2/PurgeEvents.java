/*
 * DB2 query text for the inherited MSSQL purge logic; each delete statement removes at most
 * NUM_OF_DELETED_EVENTS events created before the cutoff.
 */
package com.talrero.portal.jms.db.impl.db2;

public class PurgeEvents extends com.talrero.portal.jms.db.impl.mssql.PurgeEvents {

	@Override
	protected String getSelectEventsQuery() {
		return "SELECT EVENT_ID FROM T_JMS_EVENTS WHERE CREATED < ?";
	}

	@Override
	protected String getSelectQueueQuery() {
		return "SELECT EVENT_ID FROM T_JMS_QUEUE";
	}
	
	@Override
	protected String getDeleteEventsQuery() {
		return "DELETE FROM (SELECT * FROM T_JMS_EVENTS WHERE CREATED < ? FETCH FIRST "+NUM_OF_DELETED_EVENTS+" ROWS ONLY)";
	}
}
