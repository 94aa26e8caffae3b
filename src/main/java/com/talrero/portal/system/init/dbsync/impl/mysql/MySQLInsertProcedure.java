/*
 * Adapts the shared batch insert procedure to MySQL by quoting each column name in backticks
 * through the service's helper.
 */
package com.talrero.portal.system.init.dbsync.impl.mysql;

import com.talrero.portal.system.init.dbsync.impl.common.procedure.BatchInsertProcedure;

class MySQLInsertProcedure extends BatchInsertProcedure {

	@Override
	protected String escapeColumn(String column) {
		return MySQLServerDatabaseService.escapeColumn(column);
	}
}
