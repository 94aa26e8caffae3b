package com.talrero.portal.jms.db.impl.oracle;

/**
 * Unregister a subscription
 */
public class UnregisterSubscription extends com.talrero.portal.jms.db.impl.mssql.UnregisterSubscription {
}
