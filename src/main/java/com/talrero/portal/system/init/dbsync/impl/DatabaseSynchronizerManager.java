/*
 * Decides at init whether the in-memory cache needs syncing and, if so, picks the synchronizer for
 * the remote server type and runs it once. Nothing happens unless a cachedDB connection is
 * configured; the extDB server type selects one DBSync entry, whose class is instantiated
 * reflectively, synchronized and then shut down. Any failure aborts initialization.
 */
package com.talrero.portal.system.init.dbsync.impl;

import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.init.dbsync.IDatabaseSynchronizer;
import com.talrero.portal.system.init.dbsync.impl.db2.DB2DatabaseSynchronizer;
import com.talrero.portal.system.init.dbsync.impl.mysql.MySQLDatabaseSynchronizer;
import com.talrero.portal.system.init.dbsync.impl.oracle.OracleDatabaseSynchronizer;
import com.talrero.portal.system.init.dbsync.impl.postgresql.PostgreSqlDatabaseSynchronizer;
import com.talrero.portal.system.init.dbsync.impl.sqlserver.MSSQLDatabaseSynchronizer;
import com.talrero.portal.system.init.dbsync.impl.sybase.SybaseDatabaseSynchronizer;

import java.util.Optional;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseSynchronizerManager implements IInitializable {

    /**
     * Maps a server type string to its synchronizer class; lookup uses exact, case-sensitive
     * equality, so SQL Server must report "ms".
     */
    private enum DBSync {
        DB2("db2", DB2DatabaseSynchronizer.class), MSSQL("ms", MSSQLDatabaseSynchronizer.class),
        MYSQL("mysql", MySQLDatabaseSynchronizer.class), ORACLE("oracle", OracleDatabaseSynchronizer.class),
        POSTGRESQL("postgresql", PostgreSqlDatabaseSynchronizer.class),
        SYBASE("sybase", SybaseDatabaseSynchronizer.class);

        Class<? extends IDatabaseSynchronizer> syncClass;
        String type;

        DBSync(String type, Class<? extends IDatabaseSynchronizer> syncClass) {
            this.type = type;
            this.syncClass = syncClass;
        }
    }

    private Logger logger = LoggerFactory.getLogger(getClass());
    private IDatabaseSynchronizer synchronizer;

    @Override
    public void init(IComponentData data, String phase) throws InitializationException {
        // Without a cachedDB connection there is nothing to synchronize, so boot continues.
        if (ConnectionManager.getConnInfo("cachedDB") == null) {
            logger.info("No db sync required, resuming normal boot...");
            return;
        }
        try {
            logger.info("Synchronizing in-memory derby with default database...");
            long start = System.currentTimeMillis();

            String remoteRuntime = ConnectionManager.getConnInfo("extDB").getServerType();
            // The type strings are distinct, so findAny can match at most one entry.
            Optional<DBSync> dbSync = Stream.of(DBSync.values()).filter(e -> e.type.equals(remoteRuntime)).findAny();

            if (!dbSync.isPresent()) {
                throw new RuntimeException("Invalid database runtime used.");
            }

            // newInstance needs an accessible no-argument constructor; exceptions it raises,
            // including ones from the synchronizer constructor, land in the catch below.
            synchronizer = dbSync.get().syncClass.newInstance();
            synchronizer.synchronize();

            // Elapsed milliseconds are divided by 1000.0F, so 2500 ms logs as 2.5 seconds.
            logger.info("Synchronizing default database complete in {} seconds.",
                (System.currentTimeMillis() - start) / 1000.0F);

            Optional.ofNullable(synchronizer).ifPresent(IDatabaseSynchronizer::shutdown);
        } catch (Exception e) {
            // Every exception, including the unknown runtime case above, is rethrown as an
            // InitializationException with the argument 2.
            throw new InitializationException(e, 2);
        }
    }

    @Override
    public void shutdown() {
    }
}
