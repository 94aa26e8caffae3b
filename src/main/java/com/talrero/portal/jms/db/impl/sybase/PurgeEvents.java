/*
 * Supplies Sybase text for the inherited purge: the selects read with NOHOLDLOCK READPAST, and the
 * delete removes every event created before the cutoff with no row cap.
 */
package com.talrero.portal.jms.db.impl.sybase;

public class PurgeEvents extends com.talrero.portal.jms.db.impl.mssql.PurgeEvents
{

	@Override
	protected String getSelectEventsQuery()
	{
		return "SELECT EVENT_ID FROM T_JMS_EVENTS NOHOLDLOCK READPAST WHERE CREATED < ? ";
	}
	
	@Override
	protected String getSelectQueueQuery()
	{
		return "SELECT EVENT_ID FROM T_JMS_QUEUE NOHOLDLOCK READPAST";
	}

	@Override
	protected String getDeleteEventsQuery()
	{
		return "DELETE FROM T_JMS_EVENTS WHERE CREATED < ?";
	}
}
