/*
 * Extends the generic database service with the same three MySQL procedure registrations as
 * MySQLServerDatabaseService, fetching the remote worker's runtime again for each one.
 */
package com.talrero.portal.system.init.dbsync.impl.mysql;

import com.talrero.portal.system.init.dbsync.DBLocation;
import com.talrero.portal.system.init.dbsync.impl.GenericDatabaseService;

public class MySQLServerDatabaseServirce extends GenericDatabaseService {

    public MySQLServerDatabaseServirce () throws Exception {
    }

    @Override
    protected void registerStoredProcedures () {
        // Base procedures are registered first, then the MySQL insert, select and primary key
        // procedures, all on the remote database.
        super.registerStoredProcedures ();
        getWorker (DBLocation.REMOTE).getDatabaseRuntime ().registerStoredProcedure (new MySQLInsertProcedure ());
        getWorker (DBLocation.REMOTE).getDatabaseRuntime ().registerStoredProcedure (new MySQLSelectProcedure ());
        getWorker (DBLocation.REMOTE).getDatabaseRuntime ().registerStoredProcedure (new MySQLPrimaryKeyDefinitionProcedure ());
    }
}
