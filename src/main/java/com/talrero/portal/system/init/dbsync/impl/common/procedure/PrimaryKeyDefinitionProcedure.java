package com.talrero.portal.system.init.dbsync.impl.common.procedure;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Retrieves the primary key columns of a table from the database metadata.
 */
public class PrimaryKeyDefinitionProcedure extends BaseStoredProcedure  {

	public static final String NAME = "spPrimaryKeyDefinitionProcedure";

	/**
	 * Executes given procedure. <br>
	 * Input parameters <br>
	 * | 0 | String | The table name, mandatory
	 * @param worker The worker.
	 * @param parameters The parameters.
	 * @return The query result set.
	 * @throws SQLException The SQL error if occurred.
	 */
	@Override
	public ResultSet executeQuery(ISqlWorker worker, Object[] parameters) throws SQLException {
		// Null catalog and schema mean keys from every schema holding a table with this name can
		// be returned.
		return worker.getConnection().getMetaData().getPrimaryKeys(null, null, parameters[0].toString());
	}


	@Override
	public String getName() {
		return NAME;
	}

}
