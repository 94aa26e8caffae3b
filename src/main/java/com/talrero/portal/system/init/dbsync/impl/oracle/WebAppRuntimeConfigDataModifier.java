/*
 * Replaces the name of the web app runtime config data table with the name that the extDB
 * connection's metadata reports.
 */
package com.talrero.portal.system.init.dbsync.impl.oracle;

import com.talrero.portal.service.meta2.dbo.impl.Table;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.init.dbsync.IModifier;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;

class WebAppRuntimeConfigDataModifier implements IModifier {

    @Override
    public void modifyDefinition (SynchronizableTable table) throws Exception {
        if (table.getName ().equalsIgnoreCase ("T_WM_XT_WEBAPP_RUNTIME_CONFIG_DATA")) {
            Table tbl = new Table (table.getName ());
            // A failed connection or metadata read throws, and the exception leaves
            // modifyDefinition with the name unchanged.
            tbl.initializeDatabaseMetadata (DataManager.getConnection ("extDB"));
            table.setName (tbl.getTableName ());
        }
    }
}
