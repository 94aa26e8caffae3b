package com.talrero.portal.jms.db.impl.oracle;

/**
 * Purge any inactive subscriptions
 */
public class PurgeInactiveSubscriptions extends com.talrero.portal.jms.db.impl.mssql.PurgeInactiveSubscriptions {
}
