/*
 * Extends the generic database service for MySQL by registering MySQL insert, select and primary
 * key procedures on the remote worker's runtime, and holds the backtick quoting those procedures
 * share.
 */
package com.talrero.portal.system.init.dbsync.impl.mysql;

import com.talrero.portal.service.sql.IDatabaseRuntime;
import com.talrero.portal.system.init.dbsync.DBLocation;
import com.talrero.portal.system.init.dbsync.impl.GenericDatabaseService;

class MySQLServerDatabaseService extends GenericDatabaseService {

    MySQLServerDatabaseService () throws Exception {
    }

    @Override
    protected void registerStoredProcedures () {
        // The base registrations run before the three MySQL ones.
        super.registerStoredProcedures ();
        IDatabaseRuntime idr = getWorker (DBLocation.REMOTE).getDatabaseRuntime ();
        idr.registerStoredProcedure (new MySQLInsertProcedure ());
        idr.registerStoredProcedure (new MySQLSelectProcedure ());
        idr.registerStoredProcedure (new MySQLPrimaryKeyDefinitionProcedure ());
    }

    static String escapeColumn (String column) {
        // Wraps the name as given, e.g. order becomes `order`, so reserved words can be used as
        // column names.
        return "`" + column + "`";
    }
}
