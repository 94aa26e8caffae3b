/*
 * Plugs MySQL-specific pieces into the shared synchronizer: a MySQL database service, one extra
 * migrator and one extra definition modifier. Each list override starts from the base class's list
 * and appends to it, so the base entries stay first.
 */
package com.talrero.portal.system.init.dbsync.impl.mysql;

import com.talrero.portal.system.init.dbsync.IDatabaseService;
import com.talrero.portal.system.init.dbsync.IModifier;
import com.talrero.portal.system.init.dbsync.ITableMigrator;
import com.talrero.portal.system.init.dbsync.impl.AbstractSynchronizer;
import com.talrero.portal.system.init.dbsync.impl.common.migrator.TBLThingFKUpdater;
import com.talrero.portal.system.init.dbsync.impl.common.modifier.TBLThingModifier;

import java.util.List;

public class MySQLDatabaseSynchronizer extends AbstractSynchronizer {

    public MySQLDatabaseSynchronizer () throws Exception {
    }

    @Override
    protected IDatabaseService loadDBService () throws Exception {
        // Returns the MySQL service, which registers insert, select and primary key procedures
        // that quote columns in backticks.
        return new MySQLServerDatabaseService ();
    }

    @Override
    protected List<ITableMigrator> loadMigrators () throws Exception {
        List<ITableMigrator> result = super.loadMigrators ();
        // add needs the list returned by super to be modifiable; an immutable list would throw
        // UnsupportedOperationException.
        result.add (new TBLThingFKUpdater (this));
        return result;
    }

    @Override
    protected List<IModifier> loadModifiers () {
        List<IModifier> result = super.loadModifiers ();
        result.add (new TBLThingModifier ());
        return result;
    }
}
