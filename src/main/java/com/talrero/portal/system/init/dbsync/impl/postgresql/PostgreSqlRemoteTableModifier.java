/*
 * Lower-cases a table's name and every column name before passing the table to the shared remote
 * table modifier, following PostgreSQL's folding of unquoted identifiers.
 */
package com.talrero.portal.system.init.dbsync.impl.postgresql;

import com.talrero.portal.system.init.dbsync.dto.SynchronizableTable;
import com.talrero.portal.system.init.dbsync.impl.AbstractSynchronizer;
import com.talrero.portal.system.init.dbsync.impl.common.modifier.RemoteTableModifier;

class PostgreSqlRemoteTableModifier extends RemoteTableModifier {

    PostgreSqlRemoteTableModifier (AbstractSynchronizer synchronizer) {
        super (synchronizer);
    }

    @Override
    public void modifyDefinition (SynchronizableTable table) throws Exception {
        table.setName (table.getName ().toLowerCase ());
        table.getColumns ().forEach (c -> c.setName (c.getName ().toLowerCase ()));
        // Runs after lowering, so the base modifier sees tblthing and idthing rather than TBLTHING
        // and IDTHING.
        super.modifyDefinition (table);
    }
}
