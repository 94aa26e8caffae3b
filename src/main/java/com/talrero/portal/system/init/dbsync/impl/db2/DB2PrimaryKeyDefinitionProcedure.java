/*
 * Returns a table's primary key columns for DB2, limiting the JDBC metadata lookup to the current
 * catalog and to the schema named after the connected user.
 */
package com.talrero.portal.system.init.dbsync.impl.db2;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.init.dbsync.impl.common.procedure.PrimaryKeyDefinitionProcedure;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

class DB2PrimaryKeyDefinitionProcedure extends PrimaryKeyDefinitionProcedure {

	@Override
	public ResultSet executeQuery(ISqlWorker worker, Object[] parameters) throws SQLException {
		DatabaseMetaData metadata = worker.getConnection().getMetaData();
		String db = metadata.getConnection().getCatalog();
		String schema = metadata.getUserName();
		// With a null schema, the same table name in several schemas could return keys from each;
		// here only the user's schema is searched.
		return metadata.getPrimaryKeys(db, schema, parameters[0].toString());
	};
}
