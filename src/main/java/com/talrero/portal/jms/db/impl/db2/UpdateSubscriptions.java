/*
 * Reuses the MSSQL subscription update unchanged for DB2.
 */
package com.talrero.portal.jms.db.impl.db2;

public class UpdateSubscriptions extends com.talrero.portal.jms.db.impl.mssql.UpdateSubscriptions {

}
