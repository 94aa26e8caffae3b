/*
 * Re-aligns a remote sequence with a table's primary key for the tables named in a
 * subclass-supplied map. migrate ignores the row data, looks up the table's sequence name and key
 * column, and runs UpdateSequenceUtil inside its own transaction on the remote worker.
 */
package com.talrero.portal.system.init.dbsync.impl.common.migrator;

import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.runtime.oracle.UpdateSequenceUtil;
import com.talrero.portal.system.init.dbsync.DBLocation;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;
import com.talrero.portal.system.init.dbsync.impl.AbstractSynchronizer;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Updates the SQL based Sequence values of the remote tables listed by {@link #loadSequences()}.
 */
public abstract class SequenceMigrator extends GenericMigrator {

    /**
     * Evaluated during base-class construction, before subclass fields are initialised, so
     * loadSequences must not depend on them; a null result becomes an empty map and migrate then
     * skips every table.
     */
    private Map<String, TableData> tableData = Optional.ofNullable(loadSequences()).orElse(new HashMap<>());

    protected SequenceMigrator(AbstractSynchronizer synchronizer) {
        super(synchronizer);
    }

    @Override
    public void migrate(SynchronizableTable source, SynchronizableTable target) throws Exception {
        // Lookup is by exact table name; tables not in the map are passed over without opening a
        // transaction.
        if(!tableData.containsKey(target.getName())) {
            return ;
        }
        String tableName = target.getName();
        ISqlWorker worker = getSynchronizer().getDatabaseService().getWorker(DBLocation.REMOTE);
        worker.beginTran();
        try {
            UpdateSequenceUtil.updateSequence(
                    worker,
                    tableName,
                    tableData.get(tableName).getSequenceName(),
                    tableData.get(tableName).getPrimaryKey()
            );
            worker.commitTran();
        } catch (Exception e) {
            // Rolls back before rethrowing, wrapped in a plain Exception, so the transaction is
            // not left open when the update fails.
            worker.rollbackTran();
            throw new Exception(e);
        }
    }

    protected abstract Map<String, TableData> loadSequences();

    /**
     * Non-static inner class, so instances must be created from a SequenceMigrator instance, for
     * example inside loadSequences.
     */
    public class TableData {
        private String primaryKey;
        private String sequenceName;

        public TableData(String sequenceName, String primaryKey) {
            this.sequenceName = sequenceName;
            this.primaryKey = primaryKey;
        }

        String getSequenceName() {
            return sequenceName;
        }

        String getPrimaryKey() {
            return primaryKey;
        }
    }
}
