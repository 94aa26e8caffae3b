/*
 * Returns the foreign keys that a table imports, read from JDBC DatabaseMetaData instead of from
 * an SQL statement, under the procedure name held in NAME.
 */
package com.talrero.portal.system.init.dbsync.impl.common.procedure;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Retrieves the imported foreign keys of a table from the database metadata.
 */
public class ForeignKeyDefinitionProdecure extends BaseStoredProcedure  {

	public static final String NAME = "spForeignKeyDefinitionProcedure";


	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResultSet executeQuery(ISqlWorker worker, Object[] parameters) throws SQLException {
		// Catalog and schema are null, so the lookup is not narrowed by them; parameter 0 must
		// hold the table name.
		return worker.getConnection().getMetaData().getImportedKeys(
				null, null, parameters[0].toString());
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return NAME;
	}

}
