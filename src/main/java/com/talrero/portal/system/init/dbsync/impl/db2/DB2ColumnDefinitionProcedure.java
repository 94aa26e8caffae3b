/*
 * Lists a table's columns for DB2, narrowing the JDBC metadata lookup to the connection's current
 * catalog and to a schema named after the connected user, where the common procedure passes null
 * for both.
 */
package com.talrero.portal.system.init.dbsync.impl.db2;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.init.dbsync.impl.common.procedure.ColumnDefinitionProcedure;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

class DB2ColumnDefinitionProcedure extends ColumnDefinitionProcedure {

	@Override
	public ResultSet executeQuery(ISqlWorker worker, Object[] parameters) throws SQLException {
		DatabaseMetaData metadata = worker.getConnection().getMetaData();
		String db = metadata.getConnection().getCatalog();
		// The user name serves as the schema, so a table that lives only in another schema is not
		// found.
		String schema = metadata.getUserName();
		return worker.getConnection().getMetaData()
				.getColumns(db, schema, parameters[0].toString(), null);
	}
}
