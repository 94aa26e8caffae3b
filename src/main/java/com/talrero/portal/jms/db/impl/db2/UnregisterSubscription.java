/*
 * Reuses the MSSQL subscription unregistration unchanged for DB2.
 */
package com.talrero.portal.jms.db.impl.db2;

public class UnregisterSubscription extends com.talrero.portal.jms.db.impl.mssql.UnregisterSubscription {

}
