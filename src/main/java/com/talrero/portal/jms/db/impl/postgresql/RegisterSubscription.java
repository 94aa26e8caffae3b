/*
 * Appends RETURNING SUBSCRIPTION_ID to the inherited insert so PostgreSQL returns the generated
 * key.
 */
package com.talrero.portal.jms.db.impl.postgresql;

public class RegisterSubscription extends com.talrero.portal.jms.db.impl.mysql.RegisterSubscription
{
	@Override
	protected String getInsertSQL()
	{
		return super.getInsertSQL().concat(" RETURNING SUBSCRIPTION_ID");
	}
}
