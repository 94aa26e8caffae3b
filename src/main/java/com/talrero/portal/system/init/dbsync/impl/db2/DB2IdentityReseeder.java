/*
 * Restarts DB2 identity columns after data is copied. For each identity column of the target
 * table, it finds the largest value in the source table's rows and runs ALTER TABLE with RESTART
 * WITH that value plus one on the REMOTE worker. Columns are matched by position, so source row
 * arrays must follow the target column order.
 */
package com.talrero.portal.system.init.dbsync.impl.db2;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.system.init.dbsync.DBLocation;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableColumn;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;
import com.talrero.portal.system.init.dbsync.impl.AbstractSynchronizer;
import com.talrero.portal.system.init.dbsync.impl.common.migrator.GenericMigrator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Used to restart identity columns after synchronization, in order to make the new records have appropriate index.
 */
class DB2IdentityReseeder extends GenericMigrator {

	private static final String ALTER_IDENTITY = "ALTER TABLE %s ALTER COLUMN %s RESTART WITH %d";

	DB2IdentityReseeder(AbstractSynchronizer synchronizer) {
		super(synchronizer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void migrate(SynchronizableTable source, SynchronizableTable target) throws SQLException {
		try {
			List<SynchronizableColumn> cols = target.getColumns();
			List<Integer> identityColIndexes = new ArrayList<>();
			for (int i = 0; i < cols.size(); i++ ) {
				if (cols.get(i).isIdentity())
					identityColIndexes.add(i);
			}
			Map<Integer, Integer> maxIdentities = getMaxIdentity(source.getTableData(), identityColIndexes);
			ISqlWorker worker = getSynchronizer().getDatabaseService().getWorker(DBLocation.REMOTE);
			for (Entry<Integer, Integer> entry: maxIdentities.entrySet()) {
				// Example: if the largest source value is 41, the column restarts with 42; a
				// column with no rows has no map entry and gets no statement.
				String stmt = String.format(ALTER_IDENTITY, target.getName(), cols.get(entry.getKey()).getName(), entry.getValue() + 1);
				worker.executeUpdate(stmt);
			}
		} catch(Exception e) {
			// Any failure, including a bad cast or a rejected ALTER, reaches the caller as an
			// SQLException.
			throw new SQLException(e);
		}
	}

	/**
	 * Gives the largest value per identity column index; empty data gives an empty map. Each cell
	 * is cast to int, so a null or a non-Integer value throws.
	 */
	private static Map<Integer, Integer> getMaxIdentity(List<Object[]> data, List<Integer> identityColIndexes) {
		Map<Integer, Integer> maxVals = new HashMap<>();
		for (Object[] row: data) {
			for (int index: identityColIndexes) {
				int next = (int) row[index];
				Integer currentMax = maxVals.get(index);
				if (currentMax == null || next > currentMax) {
					maxVals.put(index, next);
				}
			}
		}
		return maxVals;
	}
}
