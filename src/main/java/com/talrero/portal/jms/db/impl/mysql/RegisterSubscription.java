package com.talrero.portal.jms.db.impl.mysql;

/**
 * Register a new subscription on the destination
 */
public class RegisterSubscription extends com.talrero.portal.jms.db.impl.mssql.RegisterSubscription {
}
