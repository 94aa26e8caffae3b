/*
 * Renames the EXCLUSIVE_RIGHT column of the TBLACL table definition to EXCLUSIVE. Both names are
 * matched case-insensitively, and every other table is left unchanged.
 */
package com.talrero.portal.system.init.dbsync.impl.sqlserver;

import com.talrero.portal.system.init.dbsync.IModifier;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;

class ACLTableModifier implements IModifier {

    @Override
    public void modifyDefinition(SynchronizableTable table) {
        if (table.getName().equalsIgnoreCase("TBLACL")) {
            // Every matching column is renamed, so duplicate EXCLUSIVE_RIGHT entries would all
            // become EXCLUSIVE.
            table.getColumns()
                    .stream()
                    .filter(column -> column.getName().equalsIgnoreCase("EXCLUSIVE_RIGHT"))
                    .forEach(column -> column.setName("EXCLUSIVE"));
        }
    }

}
