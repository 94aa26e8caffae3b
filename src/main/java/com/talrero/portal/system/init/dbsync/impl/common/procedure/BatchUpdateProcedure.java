package com.talrero.portal.system.init.dbsync.impl.common.procedure;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Stored procedure to update multiple rows at once.
 */
public class BatchUpdateProcedure extends BaseStoredProcedure  {

	public static final String NAME = "spBatchUpdate";

	private static final String PLACEHOLDER = "=?";

	private static final String QUERY = "UPDATE %s SET %s WHERE %s ";

	/**
	 * Executes batch update.<br>
	 * Input parameters <br>
	 * | 0 | String | name - table name<br>
	 * | 1 | List<Object[]> | list of column values<br>
	 * | 2 | List<String> | list of column names to update<br>
	 * | 3 | List<String> | list of primary key column names<br>
	 * @param worker The worker.
	 * @param parameters the parameters.
	 * @return updated rows count
	 * @throws SQLException The SQL error
	 * @throws ServerBusyException The exception thrown whenever DB server is over loaded.
	 * @exception DeadlockException Thrown too many times.
	 */
	 @Override
	 public int executeUpdate(ISqlWorker worker, Object[] parameters) throws SQLException, ServerBusyException, DeadlockException {
		String tableName = parameters[0].toString();
		@SuppressWarnings("unchecked")
		List<Object[]> toUpdate = (List<Object[]>) parameters[1];
		@SuppressWarnings("unchecked")
		List<String> columnNames = (List<String>) parameters[2];
		@SuppressWarnings("unchecked")
		List<String> pKeys = (List<String>) parameters[3];
		// Unlike the insert and select procedures, column names are not quoted here, so they must
		// match the database's own identifier case. For example [A,B] gives "A=?,B=?".
		String set = columnNames.stream().map(e -> e.concat(PLACEHOLDER)).collect(Collectors.joining(","));
		// For example, key columns [ID,TYPE] give "ID=? AND TYPE=?". An empty key list leaves the
		// WHERE clause empty and produces invalid SQL.
		String where = pKeys.stream().map(e -> e.concat(PLACEHOLDER)).collect(Collectors.joining(" AND "));
		// Each row array must hold the SET values first and then the key values, in list order, to
		// match the placeholders.
		int[] result = worker.executeBatchUpdate(String.format(QUERY, tableName, set, where), toUpdate, null);
		// Returns the total of the per-row update counts. A key that matches no row adds 0.
		return IntStream.of(result).sum();
	 }

	/**
	 * @return name
	 */
	@Override
	public String getName() {
		return NAME;
	}
}
