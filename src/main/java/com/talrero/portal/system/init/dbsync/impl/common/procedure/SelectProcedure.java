package com.talrero.portal.system.init.dbsync.impl.common.procedure;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.ClobWrapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Query for columns.
 */
public class SelectProcedure extends BaseSyncProcedure {

	public static final String NAME = "spSelectColumns";

	private static final String SELECT = "SELECT %s FROM %s";

	/**
	 * Reads the current record, converting each column according to its type.
	 */
	protected Object[] getRecordTypes(ISqlWorker worker, ResultSet rs, int[] types) throws SQLException {
		Object[] result = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			// JDBC column indexes are 1-based, so types[i] describes result column i + 1.
			result[i] = getValueType(worker, rs, types[i], i + 1);
		}
		return result;
	}

	/**
	 * Reads a single column value, with additional handling for numeric and clob types.
	 */
	protected Object getValueType(ISqlWorker worker, ResultSet rs, int type, int index) throws SQLException {
		// additional support for clob type.
		switch (type) {
			case Types.CLOB:
				// The CLOB is read fully into a String, so the whole value is held in memory.
				return new ClobWrapper(rs.getString(index));

			// additional support for numeric
			case Types.NUMERIC:
				// NUMERIC is read as a BigDecimal, so scale and precision are kept rather than
				// being narrowed by the generic conversion.
				return rs.getBigDecimal(index);

			default:
				return getValue(worker, rs, type, index);
		}
	}
	/**
	 * Executes query.<br>
	 * Input parameters <br>
	 * | 0 | String | name - table name<br>
	 * | 1 | List<String> | list of columns to be selected<br>
	 * @param worker The worker.
	 * @param parameters the parameters.
	 * @param outType the output column types.
	 * @return query results in form of Objects arrays.
	 * @throws SQLException The SQL error
	 * @throws ServerBusyException The exception thrown whenever DB server is over loaded.
	 * @exception DeadlockException Thrown too many times.
	 */
	 @Override
	 public Object[] executeQuery(ISqlWorker worker, Object[] parameters, int[] outType) throws SQLException, ServerBusyException, DeadlockException {
		// outType must match the selected columns in count and order, because each row is read by
		// position.
		String select = buildQuery(worker, parameters, outType);
		List<Object[]> result = new ArrayList<>();
		ResultSet rs = worker.executeQuery(select, null, null);
		while(rs.next()) {
			result.add(getRecordTypes(worker, rs, outType));
		}
		// Each element of the returned array is one row's Object[]. An empty table gives an empty
		// array.
		return result.toArray();
	 }

	/**
	 * @return name
	 */
	@Override
	public String getName() {
		return NAME;
	}

	protected String buildQuery(ISqlWorker worker, Object[] parameters, int[] outType) {
		@SuppressWarnings("unchecked")
		List<String> columnNames = (List<String>) parameters[1];
		String columns = columnNames.stream().map(this::escapeColumn)
				.collect(Collectors.joining(","));
		// The column list is the first format argument and the table the second, which matches
		// "SELECT cols FROM table".
		return String.format(SELECT, columns, parameters[0].toString());
	}
}
