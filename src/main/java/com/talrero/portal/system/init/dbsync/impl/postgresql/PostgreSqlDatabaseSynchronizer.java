/*
 * Configures synchronization for PostgreSQL with the generic database service, appending sequence
 * and thing foreign-key migrators to the base list. Its modifier list replaces the base modifiers
 * instead of extending them, lower-casing remote table and column names ahead of the thing
 * modifier.
 */
package com.talrero.portal.system.init.dbsync.impl.postgresql;

import com.talrero.portal.system.init.dbsync.IDatabaseService;
import com.talrero.portal.system.init.dbsync.IModifier;
import com.talrero.portal.system.init.dbsync.ITableMigrator;
import com.talrero.portal.system.init.dbsync.impl.AbstractSynchronizer;
import com.talrero.portal.system.init.dbsync.impl.GenericDatabaseService;
import com.talrero.portal.system.init.dbsync.impl.common.migrator.TBLThingFKUpdater;
import com.talrero.portal.system.init.dbsync.impl.common.modifier.TBLThingModifier;

import java.util.Arrays;
import java.util.List;

public class PostgreSqlDatabaseSynchronizer extends AbstractSynchronizer {
    
    public PostgreSqlDatabaseSynchronizer() throws Exception {
    }
    
    @Override
    protected IDatabaseService loadDBService () throws Exception {
        // As for Oracle, no procedures are overridden.
        return new GenericDatabaseService ();
    }

    @Override
    protected List<ITableMigrator> loadMigrators () throws Exception {
        List<ITableMigrator> result = super.loadMigrators ();
        // addAll needs the base list to be modifiable; the sequence migrator comes before the
        // foreign key updater.
        result.addAll (Arrays.asList (
                new PostgreSqlSequenceMigrator (this),
                new TBLThingFKUpdater (this)
        ));
        return result;
    }

    @Override
    protected List<IModifier> loadModifiers () {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries, and
        // the base modifiers are left out.
        return Arrays.asList (
                new PostgreSqlRemoteTableModifier (this),
                new TBLThingModifier ()
        );
    }
    
}
