/*
 * Configures synchronization for DB2 by supplying the DB2 database service and by extending the
 * inherited migrator and modifier lists. TBLThingFKUpdater and DB2IdentityReseeder are appended to
 * the migrators, and TBLThingModifier is appended to the modifiers.
 */
package com.talrero.portal.system.init.dbsync.impl.db2;

import com.talrero.portal.system.init.dbsync.IDatabaseService;
import com.talrero.portal.system.init.dbsync.IModifier;
import com.talrero.portal.system.init.dbsync.ITableMigrator;
import com.talrero.portal.system.init.dbsync.impl.AbstractSynchronizer;
import com.talrero.portal.system.init.dbsync.impl.common.migrator.GenericMigrator;
import com.talrero.portal.system.init.dbsync.impl.common.migrator.TBLThingFKUpdater;
import com.talrero.portal.system.init.dbsync.impl.common.modifier.TBLThingModifier;

import java.util.Arrays;
import java.util.List;

/**
 *  Responsible to synchronize DB2 tables.
 */
public class DB2DatabaseSynchronizer extends AbstractSynchronizer {

	/**
	 * @throws Exception
	 */
	public DB2DatabaseSynchronizer() throws Exception { // NOSONAR
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IDatabaseService loadDBService() throws Exception {
		// A new DB2DatabaseService is built on each call, and any exception from its constructor
		// reaches the caller.
		return new DB2DatabaseService();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<ITableMigrator> loadMigrators() throws Exception {
		// The superclass list is extended in place, so it must accept additions; the two migrators
		// land after the inherited ones.
		List<ITableMigrator> result = super.loadMigrators();
		// Both migrators receive this synchronizer, through which DB2IdentityReseeder reaches the
		// database service's REMOTE worker.
		result.addAll(Arrays.asList(new GenericMigrator[] {
				new TBLThingFKUpdater(this), new DB2IdentityReseeder(this) }));
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<IModifier> loadModifiers() {
		List<IModifier> result = super.loadModifiers();
		// TBLThingModifier is appended to the inherited list, which likewise must be mutable.
		result.add(new TBLThingModifier());
		return result;
	}
}
