/*
 * Gives the synchronizers one place to read table metadata and rows from either the local Derby
 * cache or the remote database, and to write rows to the remote side. Construction opens one SQL
 * worker per location and then registers helper stored procedures on them, and every other call
 * depends on that order. All reads and writes go through named procedures: column definitions, key
 * definitions and row selection on both sides, batch insert and update on the remote side only.
 * Writes are split into transactions of BATCH_SIZE rows and fail when the reported row count
 * differs from the number of rows sent.
 */
package com.talrero.portal.system.init.dbsync.impl;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.IDatabaseRuntime;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.init.dbsync.DBLocation;
import com.talrero.portal.system.init.dbsync.IDatabaseService;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableColumn;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;
import com.talrero.portal.system.init.dbsync.impl.common.procedure.BatchInsertProcedure;
import com.talrero.portal.system.init.dbsync.impl.common.procedure.BatchUpdateProcedure;
import com.talrero.portal.system.init.dbsync.impl.common.procedure.ColumnDefinitionProcedure;
import com.talrero.portal.system.init.dbsync.impl.common.procedure.PrimaryKeyDefinitionProcedure;
import com.talrero.portal.system.init.dbsync.impl.common.procedure.SelectProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericDatabaseService implements IDatabaseService {

    /**
     * Rows sent per transaction in executeUpsert.
     */
    private static final int BATCH_SIZE = 1000;

    /**
     * Keeps the values whose index is in columnIndexes, in the row's own column order whatever the
     * set's iteration order; indexes {0, 2} turn row [a, b, c] into [a, c]. Slots for indexes
     * beyond a row's length stay null.
     */
    private static List<Object[]> selectFromRows(List<Object[]> rows, Set<Integer> columnIndexes) {
        List<Object[]> selectedData = new ArrayList<>();
        for (Object[] row : rows) {
            Object[] partialRow = new Object[columnIndexes.size()];
            int j = 0;
            for (int colIndex = 0; colIndex < row.length; colIndex++) {
                if (columnIndexes.contains(colIndex)) {
                    partialRow[j++] = row[colIndex];
                }
            }
            selectedData.add(partialRow);
        }
        return selectedData;
    }

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * One worker per location, filled by initConnections; getWorker returns null for any location
     * not put here.
     */
    private Map<DBLocation, ISqlWorker> workers = new HashMap<>();

    public GenericDatabaseService() throws Exception {
        init();
    }

    @Override
    public void batchInsertData(SynchronizableTable table) throws ServerBusyException, DeadlockException, SQLException {
        String tableName = table.getName();
        logger.debug("Inserting data in remote table {}", tableName);
        List<SynchronizableColumn> columns = table.getColumns();
        List<String> columnNames = new ArrayList<>();
        Set<Integer> columnIndexes = new HashSet<>();
        // Only columns flagged for insert are sent; names and indexes stay aligned because both
        // are gathered in column order.
        for (int i = 0; i < columns.size(); i++) {
            SynchronizableColumn col = columns.get(i);
            if (col.isForInsert()) {
                columnNames.add(col.getName());
                columnIndexes.add(i);
            }
        }
        List<Object[]> toInsert = selectFromRows(table.getTableData(), columnIndexes);
        // The identity flag is passed whenever any column of the table is an identity, even one
        // not flagged for insert.
        boolean hasIdentity = columns.stream().anyMatch(SynchronizableColumn::isIdentity);
        executeUpsert("spBatchInsert", tableName, toInsert, columnNames, hasIdentity);
    }

    @Override
    public void batchUpdateData(SynchronizableTable table) throws ServerBusyException, DeadlockException, SQLException {
        String tableName = table.getName();
        logger.debug("Updating data in {}", tableName);
        List<SynchronizableColumn> columns = table.getColumns();

        List<String> columnNames = new ArrayList<>();
        Set<Integer> columnIndexes = new HashSet<>();

        List<String> primaryKeyColumns = new ArrayList<>();
        Set<Integer> pKeyIndexes = new HashSet<>();

        for (int i = 0; i < columns.size(); i++) {
            SynchronizableColumn col = columns.get(i);
            // Identity columns are never written even when flagged for update, while primary key
            // columns are collected separately to match the rows.
            if (col.isForUpdate() && !col.isIdentity()) {
                columnNames.add(col.getName());
                columnIndexes.add(i);
            }
            if (col.isPrimaryKey()) {
                primaryKeyColumns.add(col.getName());
                pKeyIndexes.add(i);
            }
        }
        List<Object[]> tableData = table.getTableData();
        List<Object[]> nonPrimarykeyData = selectFromRows(tableData, columnIndexes);
        List<Object[]> primaryKeyData = selectFromRows(tableData, pKeyIndexes);
        List<Object[]> toUpdate = new ArrayList<>();
        // Each update row is the update values followed by the key values, matching columnNames
        // then primaryKeyColumns; with ID as key and NAME, AGE for update, row [7, "a", 3] becomes
        // ["a", 3, 7].
        for (int i = 0; i < nonPrimarykeyData.size(); i++) {
            Object[] row = nonPrimarykeyData.get(i);
            Object[] newRow = new Object[row.length + primaryKeyColumns.size()];
            int j = 0;
            for (Object obj : row) {
                newRow[j++] = obj;
            }
            for (int k = 0; k < primaryKeyData.get(i).length; k++) {
                newRow[j++] = primaryKeyData.get(i)[k];
            }
            toUpdate.add(newRow);
        }
        executeUpsert("spBatchUpdate", tableName, toUpdate, columnNames, primaryKeyColumns);
    }

    @Override
    public List<SynchronizableColumn> getColumns(String tableName, DBLocation location)
        throws SQLException, ServerBusyException, DeadlockException {
        List<SynchronizableColumn> columns = new ArrayList<>();

        // Runs the registered column definition procedure on the chosen side with the table name
        // as its only argument.
        ResultSet rs = getWorker(location).executeQueryProcResult("spColumnDefinitionProcedure", new Object[] {tableName});
        while (rs.next()) {
            // Identity is set only when IS_AUTOINCREMENT equals "YES" exactly; any other value, or
            // null, gives false.
            SynchronizableColumn.Builder colBuilder = new SynchronizableColumn.Builder()
                .setName(rs.getString("COLUMN_NAME"))
                .setDataType(rs.getInt("DATA_TYPE"))
                .setIdentity("yes".toUpperCase().equals(rs.getString("IS_AUTOINCREMENT"))); 
            columns.add(colBuilder.build());
        }

        return columns;
    }

    @Override
    public List<SynchronizableColumn> getPrimaryKeys(String tableName, DBLocation location)
        throws SQLException, ServerBusyException, DeadlockException {
        List<SynchronizableColumn> result = new ArrayList<>();

        ResultSet rs = getWorker(location).executeQueryProcResult("spPrimaryKeyDefinitionProcedure", new Object[] {tableName});
        while (rs.next()) {
            // Only the name and key flag are filled; data type and other flags keep the builder
            // defaults.
            result.add(new SynchronizableColumn.Builder().setName(rs.getString("COLUMN_NAME"))
                .setPrimaryKey(true).build());
        }

        return result;
    }

    @Override
    public ISqlWorker getWorker(DBLocation location) {
        return workers.get(location);
    }

    @Override
    public void selectData(SynchronizableTable table, DBLocation location)
        throws ServerBusyException, DeadlockException, SQLException {
        logger.debug("Selecting data from {}, table {}", location.name().toLowerCase(), table.getName());
        // In-parameters
        List<SynchronizableColumn> columns = table.getColumns();
        List<String> columnNames = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        for (SynchronizableColumn col : columns) {
            columnNames.add(col.getName());
            types.add(col.getDataType());
        }
        // The column data types become the out-parameter types, one per column in table order, so
        // each returned row lists values in that same order.
        int[] out = types.stream().mapToInt(i -> i).toArray();
        Object[] data = getWorker(location).executeQueryProcOut("spSelectColumns",
            new Object[] {table.getName(), columnNames}, out);

        // Every result element is cast to Object[], and the list replaces any data already on the
        // table.
        table.setTableData(Stream.of(data).map(e -> (Object[]) e).collect(Collectors.toList()));
    }

    @Override
    public void shutdown() {
        // Closes every worker opened in initConnections.
        workers.values().forEach(ISqlWorker::close);
    }

    /**
     * Connections must exist before procedures are registered, because registration looks up both
     * workers.
     */
    protected void init() throws Exception {
        initConnections();
        registerStoredProcedures();
    }

    protected void registerStoredProcedures() {
        logger.debug("Registering stored procedures...");
        // Derby gets only the read procedures; batch insert and update are registered on the
        // remote runtime alone, where executeUpsert calls them.
        IDatabaseRuntime localRuntime = getWorker(DBLocation.DERBY).getDatabaseRuntime();
        localRuntime.registerStoredProcedure(new ColumnDefinitionProcedure());
        localRuntime.registerStoredProcedure(new PrimaryKeyDefinitionProcedure());
        localRuntime.registerStoredProcedure(new SelectProcedure());

        IDatabaseRuntime remoteRuntime = getWorker(DBLocation.REMOTE).getDatabaseRuntime();
        remoteRuntime.registerStoredProcedure(new ColumnDefinitionProcedure());
        remoteRuntime.registerStoredProcedure(new PrimaryKeyDefinitionProcedure());
        remoteRuntime.registerStoredProcedure(new SelectProcedure());
        remoteRuntime.registerStoredProcedure(new BatchInsertProcedure());
        remoteRuntime.registerStoredProcedure(new BatchUpdateProcedure());
    }

    private void executeUpsert(String procName, String tableName, List<Object[]> toUpsert, Object... params)
        throws SQLException, ServerBusyException, DeadlockException {
        // An empty list sends nothing and skips the count check.
        if (!toUpsert.isEmpty()) {
            // Slot 0 holds the table name and slot 1 each batch; caller params follow from slot 2,
            // so the insert procedure gets column names and the identity flag, and the update
            // procedure column names and key names.
            Object[] args = new Object[params.length + 2];
            args[0] = tableName;
            System.arraycopy(params, 0, args, 2, params.length);

            int actualUpserts = 0, listSize = toUpsert.size();
            ISqlWorker worker = getWorker(DBLocation.REMOTE);

            // Each pass commits one batch on its own: 2500 rows go as 0–1000, 1000–2000 and
            // 2000–2500, the last sized by min(1000, 2500 - 2000) = 500.
            for (int i = 0; i < listSize; i += BATCH_SIZE) {
                try {
                    worker.beginTran();
                    // Periodically send BATCH_SIZE number of records
                    args[1] = toUpsert.subList(i, i + Math.min(BATCH_SIZE, listSize - i));
                    int currUpserts = worker.executeUpdateProc(procName, args);
                    worker.commitTran();
                    actualUpserts += currUpserts;
                } catch (SQLException | ServerBusyException | DeadlockException e) {
                    worker.rollbackTran();
                    throw e;
                }
            }

            // The count check runs after all batches have committed, so a mismatch is reported
            // while the rows already written stay in place.
            if (listSize != actualUpserts) {
                throw new SQLException("expected inserts/updates not met for table " + args[0]);
            }
        }
    }

    private void initConnections() throws Exception {
        logger.debug("Initializing connections...");
        // cachedDB backs the Derby location and extDB the remote one.
        workers.put(DBLocation.DERBY, DataManager.createWorker("cachedDB"));
        workers.put(DBLocation.REMOTE, DataManager.createWorker("extDB"));
    }
}
