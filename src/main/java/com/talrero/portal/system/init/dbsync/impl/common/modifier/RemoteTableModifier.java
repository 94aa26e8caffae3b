/*
 * Sets a table's column flags from the remote database's metadata: every column is marked for
 * insert, non-key columns for update, and the key and identity flags are copied from the remote
 * definition. Key and column metadata are fetched once per call and matched against the table's
 * own columns.
 */
package com.talrero.portal.system.init.dbsync.impl.common.modifier;

import com.talrero.portal.system.init.dbsync.DBLocation;
import com.talrero.portal.system.init.dbsync.IDatabaseService;
import com.talrero.portal.system.init.dbsync.IModifier;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableColumn;
import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;
import com.talrero.portal.system.init.dbsync.impl.AbstractSynchronizer;

import java.util.List;

/**
 * Sets all columns for Insert and the non primary key columns for Update, and sets primary key and identity values
 * from the remote table.
 */
public class RemoteTableModifier implements IModifier {

    private AbstractSynchronizer synchronizer;

    public RemoteTableModifier(AbstractSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    @Override
    public void modifyDefinition(SynchronizableTable table) throws Exception {
        IDatabaseService dbService = synchronizer.getDatabaseService();
        String tableName = table.getName();
        List<SynchronizableColumn> pKeys = dbService.getPrimaryKeys(tableName, DBLocation.REMOTE);
        List<SynchronizableColumn> columns = dbService.getColumns(tableName, DBLocation.REMOTE);
        for (SynchronizableColumn col : table.getColumns()) {
            // Membership relies on SynchronizableColumn equality. A key column is not set to false
            // for update here; it keeps whatever flag it already had.
            col.setPrimaryKey(pKeys.contains(col));
            col.setForInsert(true);
            if (!col.isPrimaryKey()) {
                col.setForUpdate(true);
            }
            // Matched by exact name; a column absent from the remote table is marked as not
            // identity.
            boolean isIdentity = columns.stream().filter(e -> e.getName().equals(col.getName())).findAny()
                    .map(SynchronizableColumn::isIdentity).orElse(false);
            col.setIdentity(isIdentity);
        }
    }
}
