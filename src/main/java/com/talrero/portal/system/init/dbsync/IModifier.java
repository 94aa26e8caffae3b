package com.talrero.portal.system.init.dbsync;

import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;

/**
 * This modifier is used to define the Derby schema.
 */
public interface IModifier {
    /**
     * Modifies the table definition. Any provided modifications will be performed after the
     * default is created.
     * 
     * @param table
     * @throws Exception
     */
    void modifyDefinition(SynchronizableTable table) throws Exception;
}
