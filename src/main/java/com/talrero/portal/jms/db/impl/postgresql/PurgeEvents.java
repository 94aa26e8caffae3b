/*
 * Caps each purge at NUM_OF_DELETED_EVENTS rows through a LIMITed subquery, since PostgreSQL
 * DELETE takes no LIMIT clause.
 */
package com.talrero.portal.jms.db.impl.postgresql;

public class PurgeEvents extends com.talrero.portal.jms.db.impl.mysql.PurgeEvents
{
	@Override
	protected String getDeleteEventsQuery()
	{
		return String.format("DELETE FROM T_JMS_EVENTS WHERE EVENT_ID IN (SELECT EVENT_ID FROM T_JMS_EVENTS WHERE CREATED < ? LIMIT %s)", NUM_OF_DELETED_EVENTS);
	}
}
