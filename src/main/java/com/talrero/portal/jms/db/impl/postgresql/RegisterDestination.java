/*
 * Appends RETURNING DESTINATION_ID to the inherited insert so PostgreSQL returns the generated
 * key.
 */
package com.talrero.portal.jms.db.impl.postgresql;

public class RegisterDestination extends com.talrero.portal.jms.db.impl.mysql.RegisterDestination
{
	@Override
	protected String getInsertSQL()
	{
		return super.getInsertSQL().concat(" RETURNING DESTINATION_ID");
	}
}
