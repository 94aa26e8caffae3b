/*
 * After TBLREL_CONTAINER is migrated, rebuilds TBLTHING from Derby and sends its rows as a batch
 * update. The source and target rows passed in are not used, and any other table is ignored.
 */
package com.talrero.portal.system.init.dbsync.impl.common.migrator;

import com.talrero.portal.system.init.dbsync.DBLocation;
import com.talrero.portal.system.init.dbsync.IDatabaseService;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;
import com.talrero.portal.system.init.dbsync.impl.AbstractSynchronizer;

/**
 * When TBLREL_CONTAINER is migrated, re-reads TBLTHING from Derby and updates its rows on the remote database.
 */
public class TBLThingFKUpdater extends GenericMigrator {

    public TBLThingFKUpdater(AbstractSynchronizer synchronizer) {
        super(synchronizer);
    }

    @Override
    public void migrate(SynchronizableTable source, SynchronizableTable target) throws Exception {
        if(target.getName().equalsIgnoreCase("TBLREL_CONTAINER")){
            String tblName = "TBLTHING";
            AbstractSynchronizer sync = getSynchronizer();
            IDatabaseService dbService = sync.getDatabaseService();
            // Columns come from Derby's metadata, and modifyDefinition lets the synchronizer
            // adjust them before the update. Only an update runs, so no TBLTHING rows are inserted
            // here.
            SynchronizableTable tblThing = new SynchronizableTable(tblName, dbService.getColumns(tblName,DBLocation.DERBY));
            dbService.selectData(tblThing, DBLocation.DERBY);
            sync.modifyDefinition(tblThing);
            dbService.batchUpdateData(tblThing);
        }
    }
}
