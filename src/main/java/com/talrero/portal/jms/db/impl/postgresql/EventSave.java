/*
 * Appends RETURNING EVENT_ID to the inherited insert so PostgreSQL returns the new id.
 */
package com.talrero.portal.jms.db.impl.postgresql;

public class EventSave extends com.talrero.portal.jms.db.impl.mysql.EventSave
{
	@Override
	protected String getInsertSQL()
	{
		return super.getInsertSQL().concat(" RETURNING EVENT_ID");
	}
}
