package com.talrero.portal.system.init.dbsync.impl.common.procedure;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Stored procedure to insert multiple rows at once.
 */
public class BatchInsertProcedure extends BaseSyncProcedure  {

	public static final String NAME = "spBatchInsert";

	private static final String INSERT_TEMPLATE = "INSERT INTO %s (%s) VALUES (%s)";

	/**
	 * Executes batch insertion.<br>
	 * Input parameters <br>
	 * | 0 | String | name - table name<br>
	 * | 1 | List<Object[]> | list of column values<br>
	 * | 2 | List<String> | list of column names<br>
	 * | 3 | Boolean | has table identity columns<br>
	 * @param worker The worker.
	 * @param parameters the parameters.
	 * @return added rows count
	 * @throws SQLException The SQL error
	 * @throws ServerBusyException The exception thrown whenever DB server is over loaded.
	 * @exception DeadlockException Thrown too many times.
	 */
	 @Override
	 public int executeUpdate(ISqlWorker worker, Object[] parameters) throws SQLException, ServerBusyException, DeadlockException {
		String tableName = parameters[0].toString();
		@SuppressWarnings("unchecked")
		List<Object[]> toInsert = (List<Object[]>) parameters[1];
		@SuppressWarnings("unchecked")
		List<String> columnNames = (List<String>) parameters[2];
		boolean hasIdentity = (Boolean) parameters[3];
		// Every Object[] in toInsert is bound to the same statement, so each row must have one
		// value per column, in the order of columnNames. The null third argument is passed through
		// unchanged.
		int[] result = worker.executeBatchUpdate(createQuery(tableName, columnNames, hasIdentity), toInsert, null);
		// Sums the per-statement counts to give the total number of rows added, for example
		// {1,1,1} gives 3. A driver reporting Statement.SUCCESS_NO_INFO (-2) would lower this sum.
		return IntStream.of(result).sum();
	 }

	/**
	 * @return name
	 */
	@Override
	public String getName() {
		return NAME;
	}

	protected String createQuery(String tableName, List<String> columnNames, boolean hasIdentity) {
		// Column names are quoted but the table name is not, so the table name must already be in
		// the form the database accepts.
		String columns = columnNames.stream().map(this::escapeColumn)
				.collect(Collectors.joining(","));
		// One "?" for each column, so three columns give "?,?,?". An empty column list produces
		// "INSERT INTO t () VALUES ()".
		String placeHolders = Collections.nCopies(columnNames.size(), "?")
				.stream().collect(Collectors.joining(","));
		return String.format(INSERT_TEMPLATE, tableName, columns, placeHolders);
	}
}
