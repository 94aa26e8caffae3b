/*
 * Reuses the MSSQL purge of inactive subscriptions unchanged for DB2.
 */
package com.talrero.portal.jms.db.impl.db2;

public class PurgeInactiveSubscriptions extends com.talrero.portal.jms.db.impl.mssql.PurgeInactiveSubscriptions {

}
