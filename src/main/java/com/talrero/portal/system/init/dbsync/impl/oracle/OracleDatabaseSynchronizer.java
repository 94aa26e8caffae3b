/*
 * Configures synchronization for Oracle. The generic database service is used unchanged, while the
 * base migrator and modifier lists are extended with Oracle sequence handling, a thing foreign-key
 * updater and three table definition modifiers. The new entries are appended after the base ones,
 * in the order written.
 */
package com.talrero.portal.system.init.dbsync.impl.oracle;

import com.talrero.portal.system.init.dbsync.IDatabaseService;
import com.talrero.portal.system.init.dbsync.IModifier;
import com.talrero.portal.system.init.dbsync.ITableMigrator;
import com.talrero.portal.system.init.dbsync.impl.AbstractSynchronizer;
import com.talrero.portal.system.init.dbsync.impl.GenericDatabaseService;
import com.talrero.portal.system.init.dbsync.impl.common.migrator.TBLThingFKUpdater;
import com.talrero.portal.system.init.dbsync.impl.common.modifier.TBLThingModifier;

import java.util.Arrays;
import java.util.List;

public class OracleDatabaseSynchronizer extends AbstractSynchronizer {

    public OracleDatabaseSynchronizer () throws Exception {
    }

    @Override
    protected IDatabaseService loadDBService () throws Exception {
        // Unlike MySQL, no procedures are overridden, so the generic service is returned as is.
        return new GenericDatabaseService ();
    }

    @Override
    protected List<ITableMigrator> loadMigrators () throws Exception {
        List<ITableMigrator> result = super.loadMigrators ();
        // addAll needs the base list to be modifiable; the sequence migrator is placed ahead of
        // the foreign key updater.
        result.addAll (Arrays.asList (
                new OracleSequenceMigrator (this),
                new TBLThingFKUpdater (this)
        ));
        return result;
    }

    @Override
    protected List<IModifier> loadModifiers () {
        List<IModifier> result = super.loadModifiers ();
        // The runtime config and schedule modifiers leave tables with other names untouched.
        result.addAll (Arrays.asList (
                new WebAppRuntimeConfigDataModifier (),
                new TBLThingModifier (),
                new TblScheduleModifier ()
        ));
        return result;
    }
}
