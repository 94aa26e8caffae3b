/*
 * Generic database service for Sybase that registers the Sybase identity-insert procedure on the
 * remote worker's runtime only.
 */
package com.talrero.portal.system.init.dbsync.impl.sybase;

import com.talrero.portal.system.init.dbsync.DBLocation;
import com.talrero.portal.system.init.dbsync.impl.GenericDatabaseService;

class SybaseDatabaseService extends GenericDatabaseService {

    SybaseDatabaseService() throws Exception {
        super();
    }

    @Override
    protected void registerStoredProcedures() {
        // Inherited procedures are registered first, then the extra one.
        super.registerStoredProcedures();
        getWorker(DBLocation.REMOTE).getDatabaseRuntime()
                .registerStoredProcedure(new SybaseInsertProcedure());
    }

}
