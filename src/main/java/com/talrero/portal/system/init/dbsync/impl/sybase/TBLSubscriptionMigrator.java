/*
 * For the TBLSUBSCRIPTION table only, replaces null values in its RECURSIVE and ISFROM columns
 * with 0. It edits the source row arrays in place and does not touch the target table.
 */
package com.talrero.portal.system.init.dbsync.impl.sybase;

import com.talrero.portal.system.init.dbsync.dto.SynchronizableColumn;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;
import com.talrero.portal.system.init.dbsync.impl.AbstractSynchronizer;
import com.talrero.portal.system.init.dbsync.impl.common.migrator.GenericMigrator;

import java.util.List;
import java.util.stream.Collectors;

class TBLSubscriptionMigrator extends GenericMigrator {

    /**
     * Matched with indexOf, which is exact and case-sensitive, unlike the case-insensitive table
     * name check.
     */
    private static final String[] COLS = new String[]{"RECURSIVE", "ISFROM"};

    TBLSubscriptionMigrator(AbstractSynchronizer synchronizer) {
        super(synchronizer);
    }

    @Override
    public void migrate(SynchronizableTable source, SynchronizableTable target) {
        if (source.getName().equalsIgnoreCase("TBLSUBSCRIPTION")) {
            // Row values are indexed by the position of their column in this list. For example,
            // with columns ID, RECURSIVE, ISFROM, the row {5, null, 1} becomes {5, 0, 1}.
            List<String> colNames = source.getColumns().stream()
                    .map(SynchronizableColumn::getName)
                    .collect(Collectors.toList());
            for (Object[] values : source.getTableData()) {
                for (String col : COLS) {
                    // Both columns must exist in the source definition; otherwise indexOf returns
                    // -1 and the array access throws.
                    int colIndex = colNames.indexOf(col);
                    if (values[colIndex] == null) {
                        values[colIndex] = 0;
                    }
                }
            }
        }
    }

}
