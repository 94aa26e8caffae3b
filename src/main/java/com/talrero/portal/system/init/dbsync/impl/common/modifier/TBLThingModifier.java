/*
 * Runs as a column-definition modifier. Table and column names both match ignoring case, and every
 * other column and all update flags stay as they were.
 */
package com.talrero.portal.system.init.dbsync.impl.common.modifier;

import com.talrero.portal.system.init.dbsync.IModifier;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;

/** Excludes the IDTHINGXTYPE column of TBLTHING from inserts. */
public class TBLThingModifier implements IModifier {
    @Override
    public void modifyDefinition(SynchronizableTable table) {
        if(table.getName().equalsIgnoreCase("TBLTHING")){
            table.getColumns().forEach( col -> {
                if (col.getName().equalsIgnoreCase("IDTHINGXTYPE")) {
                    col.setForInsert(false);
                }
            });
        }
    }
}
