/*
 * Marks the TIMELOCKED column of the TBLSCHEDULE table as not for insert, leaving other tables and
 * columns as they were; both names are matched case-insensitively.
 */
package com.talrero.portal.system.init.dbsync.impl.oracle;

import com.talrero.portal.system.init.dbsync.IModifier;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;

class TblScheduleModifier implements IModifier {
    @Override
    public void modifyDefinition (SynchronizableTable table) {
        if (table.getName ().equalsIgnoreCase ("TBLSCHEDULE")) {
            table.getColumns ().forEach (
                    col -> {
                        if (col.getName ().equalsIgnoreCase ("TIMELOCKED"))
                            col.setForInsert (false);
                    }
            );
        }
    }
}
