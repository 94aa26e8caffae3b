/*
 * Fills the two table objects passed to migrate with rows through the synchronizer's database
 * service: the source comes from the Derby database and the target from the remote one, and
 * nothing is written.
 */
package com.talrero.portal.system.init.dbsync.impl.common.migrator;

import com.talrero.portal.system.init.dbsync.DBLocation;
import com.talrero.portal.system.init.dbsync.IDatabaseService;
import com.talrero.portal.system.init.dbsync.ITableMigrator;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;
import com.talrero.portal.system.init.dbsync.impl.AbstractSynchronizer;

/**
 * Utility Migrator which just fills the tables' data with values.
 */
public class DataSelector implements ITableMigrator {

    private AbstractSynchronizer synchronizer;

    public DataSelector(AbstractSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    @Override
    public void migrate(SynchronizableTable source, SynchronizableTable target) throws Exception {
        IDatabaseService dbService = synchronizer.getDatabaseService();
        // Source is always read from Derby and target from remote, so callers must pass the tables
        // in that role order.
        dbService.selectData(source, DBLocation.DERBY);
        dbService.selectData(target, DBLocation.REMOTE);
    }
}
