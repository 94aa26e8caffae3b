package com.talrero.portal.system.init.dbsync;

/**
 * The IDatabaseSynchronizer assists with automating two database installations - the embedded
 * Derby database and a remote database.
 */
public interface IDatabaseSynchronizer {
    /**
     * Shuts down the Derby datasource which was holding up a lock on the jdbc folder.
     */
    void shutdown();

    /**
     * Calls the synchronization on all of the Synchronizers in the list.
     */
    void synchronize() throws Exception;
}
