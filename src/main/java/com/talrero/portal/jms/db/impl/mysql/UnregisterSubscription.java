package com.talrero.portal.jms.db.impl.mysql;

/**
 * Unregister a subscription
 */
public class UnregisterSubscription extends com.talrero.portal.jms.db.impl.mssql.UnregisterSubscription {
}
