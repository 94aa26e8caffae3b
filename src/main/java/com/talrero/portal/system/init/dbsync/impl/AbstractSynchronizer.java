/*
 * Builds a list of tables to copy from an in-memory Derby database and from managed DBO storage
 * into a remote database, then hands each table to a chain of migrators. The constructor loads
 * modifiers, migrators and the database service in that order; subclasses supply the service and
 * may replace the default chains. synchronize fills sourceTables, clones each entry into a target,
 * lets every modifier rewrite each target definition, and then runs every migrator on each
 * source/target pair. Gathering the DBO tables also clears the registered storage types and
 * recreates their tables on the remote connection.
 */
package com.talrero.portal.system.init.dbsync.impl;

import com.talrero.caf.common.ThreadLocalUtil;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.dbo.impl.Table;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.dbsync.DBLocation;
import com.talrero.portal.system.init.dbsync.IDatabaseService;
import com.talrero.portal.system.init.dbsync.IDatabaseSynchronizer;
import com.talrero.portal.system.init.dbsync.IModifier;
import com.talrero.portal.system.init.dbsync.ITableMigrator;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableColumn;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;
import com.talrero.portal.system.init.dbsync.impl.common.migrator.DataSelector;
import com.talrero.portal.system.init.dbsync.impl.common.migrator.GenericMigrator;
import com.talrero.portal.system.init.dbsync.impl.common.migrator.TimestampAdjuster;
import com.talrero.portal.system.init.dbsync.impl.common.modifier.RemoteTableModifier;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public abstract class AbstractSynchronizer implements IDatabaseSynchronizer {
    private IDatabaseService dbService;
    private List<ITableMigrator> migrators;
    private List<IModifier> modifiers;
    /**
     * Replaced by a new list at the start of each synchronize call, so getSourceTables returns
     * only the tables of the latest run.
     */
    private List<SynchronizableTable> sourceTables = new ArrayList<>();

    /**
     * dbService is assigned last, so getDatabaseService returns null while the modifiers and
     * migrators built here are being constructed; these overridable loaders also run before any
     * subclass field initializers.
     */
    protected AbstractSynchronizer() throws Exception {
        modifiers = loadModifiers();
        migrators = loadMigrators();
        dbService = loadDBService();
    }

    public IDatabaseService getDatabaseService() {
        return dbService;
    }

    public List<SynchronizableTable> getSourceTables() {
        return sourceTables;
    }

    /**
     * Modifiers run in list order and change the given table in place; synchronize passes only the
     * cloned targets here, never the source entries.
     */
    public void modifyDefinition(SynchronizableTable table) throws Exception {
        for (IModifier modifier : modifiers) {
            modifier.modifyDefinition(table);
        }
    }

    @Override
    public void shutdown() {
        getDatabaseService().shutdown();
    }

    @Override
    public void synchronize() throws Exception {
        sourceTables = new ArrayList<>();

        // Put the derby tables first to consider tables in the .txt file first before the DBO tables
        sourceTables.addAll(getDerbyTables()); // derby tables

        sourceTables.addAll(getDBOTables()); // Get the previously existing tables from dbo table storages

        List<SynchronizableTable> targetTables = new ArrayList<>();

        // ObjectUtil.clone gives each target its own copy, so modifier changes stay off the source
        // definitions and each migrator can compare the untouched source with its altered target.
        for (SynchronizableTable table : sourceTables) {
            targetTables.add((SynchronizableTable) ObjectUtil.clone(table));
        }

        for (SynchronizableTable table : targetTables) {
            modifyDefinition(table);
        }

        // Index i pairs a source with its own clone, which holds because the targets were appended
        // in the same order; for each table all migrators run in list order before the next table
        // starts.
        for (int i = 0; i < targetTables.size(); i++) {
            for (ITableMigrator migrator : migrators) {
                migrator.migrate(sourceTables.get(i), targetTables.get(i));
            }
        }
    }

    protected abstract IDatabaseService loadDBService() throws Exception;

    /**
     * The default chain runs DataSelector, then TimestampAdjuster, then GenericMigrator, each
     * given this synchronizer; an override replaces the whole chain.
     */
    protected List<ITableMigrator> loadMigrators() throws Exception {
        return new ArrayList<>(Arrays.asList(new DataSelector(this), new TimestampAdjuster(this), new GenericMigrator(this)));
    }

    protected List<IModifier> loadModifiers() {
        return new ArrayList<>(Arrays.asList(new RemoteTableModifier(this)));
    }

    private List<SynchronizableTable> getDBOTables() throws Exception { //NOSONAR
        List<SynchronizableTable> tables = new ArrayList<>();
        IDBOStorageService dboServ = PortalSystem.getComponentProvider(IMetaManager.class).getDefaultContext().getDBOStorageService();
        Map<IThingID, ?> storageTypes = (Map<IThingID, ?>) ObjectUtil.getPropertyOrFieldValue(dboServ, "m_dboStorageTypes");
        for (Object storageType : storageTypes.values()) {
            // Only managed storage types become tables; the unboxing throws a NullPointerException
            // if isManaged yields null.
            if ((Boolean) ObjectUtil.getPropertyOrFieldValue(storageType, "isManaged")) {
                Table table = (Table) ObjectUtil.getPropertyOrFieldValue(storageType, "table");
                String pk = table.getPkField().getFieldName();
                List<SynchronizableColumn> columns = new ArrayList<>();
                for (Table.Field field : table.getFields()) {
                    String fName = field.getFieldName();
                    // The primary key flag comes from a case-insensitive name match, so key field
                    // "ID" marks column "id"; every column is marked for insert.
                    columns.add(new SynchronizableColumn.Builder().setName(fName).setDataType(field.getType())
                        .setPrimaryKey(pk.equalsIgnoreCase(fName)).setForInsert(true).build());
                }
                tables.add(new SynchronizableTable(table.getTableName(), columns));
            }
        }
        // To avoid ConcurrentModificationException
        Set<IThingID> xTypes = new HashSet<>(storageTypes.keySet());

        storageTypes.clear(); // clear the registered storage types to force dbo table re-creation

        String key = DataManager.DATASOURCE_TLS_KEY + "default";
        // The remote worker is bound to this thread under the default datasource key only for the
        // createTables calls; the finally block unbinds it and resets the external transaction
        // flag even when a table creation fails.
        ISqlWorker worker = dbService.getWorker(DBLocation.REMOTE);

        try {
            worker.setExternalTran(true); // to perform DDL execution
            ThreadLocalUtil.putTLS(key, worker);
            for (IThingID xType : xTypes) {
                dboServ.createTables(xType, false); // automatically create tables if not found
            }
        } finally {
            ThreadLocalUtil.removeTLS(key);
            worker.setExternalTran(false);
        }
        // The returned definitions were read before the map was cleared, so they describe the
        // storage types as registered before this call.
        return tables;
    }

    private List<SynchronizableTable> getDerbyTables() throws Exception {
        List<SynchronizableTable> result = new ArrayList<>();
        // Obtain the tables defined then create a SynchronizableTable object containing details of the table
        try (
            InputStream inputStream = FileUtil.getInputStream("config:/mws_tables_ordered.txt")) {
            // Each line of the file, in file order and including any blank line, is taken as a
            // table name, and that order leads sourceTables.
            List<String> tableNames = IOUtils.readLines(inputStream, StandardCharsets.UTF_8);

            for (String name : tableNames) {
                // Column definitions are read from the Derby side only.
                result.add(new SynchronizableTable(name, dbService.getColumns(name, DBLocation.DERBY)));
            }
        }
        return result;
    }

}
