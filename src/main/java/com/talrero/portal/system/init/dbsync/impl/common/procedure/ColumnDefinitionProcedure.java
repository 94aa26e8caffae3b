package com.talrero.portal.system.init.dbsync.impl.common.procedure;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Retrieves the column definitions of a table from the database metadata.
 */
public class ColumnDefinitionProcedure extends BaseStoredProcedure  {

	public static final String NAME = "spColumnDefinitionProcedure";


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
		// Null catalog and schema patterns match every catalog and schema, so a table name that
		// exists in several schemas returns columns from all of them. The final null matches all
		// columns.
		return worker.getConnection().getMetaData().getColumns(null, null, parameters[0].toString(), null);
	}


	/**
	 * @return name
	 */
	@Override
	public String getName() {
		return NAME;
	}

}
