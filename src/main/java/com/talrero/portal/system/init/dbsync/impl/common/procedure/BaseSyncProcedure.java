package com.talrero.portal.system.init.dbsync.impl.common.procedure;

import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

/**
 * Common procedure which can be used for synchronization purpose.
 */
public abstract class BaseSyncProcedure extends BaseStoredProcedure {

	/**
	 * Adds escaping chars for column names
	 * @param column the column name
	 * @return the escaped column name
	 */
	protected String escapeColumn(String column) {
		// Wraps the name in double quotes, the SQL standard delimited-identifier form, so the case
		// is kept as given and reserved words can be used. A quote inside the name is not doubled.
		return "\"" + column + "\"";
	}
}
