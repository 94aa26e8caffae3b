package com.talrero.portal.jms.db.impl.oracle;

/**
 * Update subscription polling info
 */
public class UpdateSubscriptions extends com.talrero.portal.jms.db.impl.mssql.UpdateSubscriptions {

}
