/*
 * Sets up the DB2 database service by registering the common procedures and then DB2 variants of
 * the primary key, column and select procedures on the REMOTE runtime, plus the DB2 select on the
 * DERBY runtime.
 */
package com.talrero.portal.system.init.dbsync.impl.db2;

import com.talrero.portal.service.sql.IDatabaseRuntime;
import com.talrero.portal.system.init.dbsync.DBLocation;
import com.talrero.portal.system.init.dbsync.impl.GenericDatabaseService;

class DB2DatabaseService extends GenericDatabaseService {

	DB2DatabaseService() throws Exception {}

	@Override
	protected void registerStoredProcedures() {
		// The DB2 subclasses inherit getName from the common procedures, so they are registered
		// under the same names after this call.
		super.registerStoredProcedures();
		IDatabaseRuntime remoteRt = getWorker(DBLocation.REMOTE).getDatabaseRuntime();
		remoteRt.registerStoredProcedure(new DB2PrimaryKeyDefinitionProcedure());
		remoteRt.registerStoredProcedure(new DB2ColumnDefinitionProcedure());
		remoteRt.registerStoredProcedure(new DB2SelectProcedure());
		// DERBY also gets the DB2 select, so BLOB columns read there are wrapped the same way.
		getWorker(DBLocation.DERBY).getDatabaseRuntime().registerStoredProcedure(new DB2SelectProcedure());
	}
}
