package com.talrero.portal.system.init.dbsync;

/**
 * Used to define which database connection should be provided back to the calling component.
 */
public enum DBLocation {
    /**
     * The embedded Derby database.
     */
    DERBY,
    /**
     * The remote database that is kept in sync with Derby.
     */
    REMOTE
}
