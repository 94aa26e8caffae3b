package com.talrero.portal.system.init.dbsync;

import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;

/**
 * The ITableMigrator defines the methodology in which the local database tables
 * will get migrated from the previous version to the current version using the
 * DatabaseSynchronization libraries.
 */
public interface ITableMigrator {
    /**
     * Takes a target and base table description and creates the necessary DML
     * to migrate the base table to the target.
     * 
     * @param base
     * @param target
     * @throws Exception
     */
    void migrate(SynchronizableTable base, SynchronizableTable target) throws Exception;
}
