package com.talrero.portal.jms.db.impl.mysql;

/**
 * Register a new destination if it's not already registered.
 */
public class RegisterDestination extends com.talrero.portal.jms.db.impl.mssql.RegisterDestination {
}
