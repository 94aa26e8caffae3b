/*
 * Configures the shared synchronizer for Sybase. It supplies the Sybase database service, places a
 * subscription data migrator among the inherited migrators, and appends the TBLThing modifier to
 * the inherited modifiers.
 */
package com.talrero.portal.system.init.dbsync.impl.sybase;

import com.talrero.portal.system.init.dbsync.IDatabaseService;
import com.talrero.portal.system.init.dbsync.IModifier;
import com.talrero.portal.system.init.dbsync.ITableMigrator;
import com.talrero.portal.system.init.dbsync.impl.AbstractSynchronizer;
import com.talrero.portal.system.init.dbsync.impl.common.migrator.TBLThingFKUpdater;
import com.talrero.portal.system.init.dbsync.impl.common.modifier.TBLThingModifier;

import java.util.List;

public class SybaseDatabaseSynchronizer extends AbstractSynchronizer {

    public SybaseDatabaseSynchronizer() throws Exception {
        super();
    }

    @Override
    protected IDatabaseService loadDBService() throws Exception {
        return new SybaseDatabaseService();
    }

    @Override
    protected List<ITableMigrator> loadMigrators() throws Exception {
        List<ITableMigrator> result = super.loadMigrators();
        // Inserted just before the last inherited migrator, not at the end. With an empty parent
        // list the index would be -1 and add would throw IndexOutOfBoundsException.
        result.add(result.size() - 1, new TBLSubscriptionMigrator(this));
        // The foreign-key updater then goes last, after the subscription migrator.
        result.add(new TBLThingFKUpdater(this));
        return result;
    }

    @Override
    protected List<IModifier> loadModifiers() {
        List<IModifier> result = super.loadModifiers();
        result.add(new TBLThingModifier());
        return result;
    }

}
