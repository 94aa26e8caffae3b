/*
 * Configures the shared synchronizer for SQL Server. It supplies the SQL Server database service
 * and extends the inherited migrator and modifier lists. Each override first takes the list built
 * by the parent and then adds to it, so the parent must return modifiable lists or add throws.
 */
package com.talrero.portal.system.init.dbsync.impl.sqlserver;

import com.talrero.portal.system.init.dbsync.IDatabaseService;
import com.talrero.portal.system.init.dbsync.IModifier;
import com.talrero.portal.system.init.dbsync.ITableMigrator;
import com.talrero.portal.system.init.dbsync.impl.AbstractSynchronizer;
import com.talrero.portal.system.init.dbsync.impl.common.migrator.TBLThingFKUpdater;
import com.talrero.portal.system.init.dbsync.impl.common.modifier.TBLThingModifier;

import java.util.Arrays;
import java.util.List;

public class MSSQLDatabaseSynchronizer extends AbstractSynchronizer {

    public MSSQLDatabaseSynchronizer() throws Exception {
        super();
    }

    @Override
    protected IDatabaseService loadDBService() throws Exception {
        return new SQLServerDatabaseService();
    }

    @Override
    protected List<ITableMigrator> loadMigrators() throws Exception {
        List<ITableMigrator> result = super.loadMigrators();
        // Goes at the end of the list, after every inherited migrator.
        result.add(new TBLThingFKUpdater(this));
        return result;
    }

    @Override
    protected List<IModifier> loadModifiers() {
        List<IModifier> result = super.loadModifiers();
        // The ACL column rename and the TBLThing modifier are appended after the inherited
        // modifiers, in that order.
        result.addAll(Arrays.asList(
                new ACLTableModifier(),
                new TBLThingModifier()
        ));
        return result;
    }

}
