/*
 * Reads a table's primary key columns through JDBC metadata, taking the catalog from the worker's
 * current connection.
 */
package com.talrero.portal.system.init.dbsync.impl.mysql;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.init.dbsync.impl.common.procedure.PrimaryKeyDefinitionProcedure;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads primary keys using the connection's catalog, since MySQL exposes databases as catalogs.
 */
class MySQLPrimaryKeyDefinitionProcedure extends PrimaryKeyDefinitionProcedure {
	
	@Override
	public ResultSet executeQuery(ISqlWorker worker, Object[] parameters) throws SQLException {
		DatabaseMetaData metadata = worker.getConnection().getMetaData();
		// Passing the catalog keeps keys from same-named tables in other databases out of the
		// result.
		String schemaName = metadata.getConnection().getCatalog();
		// parameters[0] must hold the table name, and an empty array throws
		// ArrayIndexOutOfBoundsException; a null schema leaves schema out of the filter.
		return metadata.getPrimaryKeys(schemaName, null, parameters[0].toString());
	}
}
