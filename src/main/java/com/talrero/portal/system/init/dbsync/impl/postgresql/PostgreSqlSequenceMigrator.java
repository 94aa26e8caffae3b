/*
 * Supplies the shared sequence migrator with the PostgreSQL sequence and id column for each
 * synchronized table, all in lower case.
 */
package com.talrero.portal.system.init.dbsync.impl.postgresql;

import com.talrero.portal.system.init.dbsync.impl.AbstractSynchronizer;
import com.talrero.portal.system.init.dbsync.impl.common.migrator.SequenceMigrator;

import java.util.HashMap;
import java.util.Map;

class PostgreSqlSequenceMigrator extends SequenceMigrator {

    PostgreSqlSequenceMigrator (AbstractSynchronizer synchronizer) {
        super (synchronizer);
    }

    @Override
    protected Map<String, TableData> loadSequences () {
        Map<String, TableData> data = new HashMap<> ();

        // Lower-case keys match the names PostgreSqlRemoteTableModifier produces; HashMap lookups
        // are case-sensitive, so TBLTHING would not find the tblthing entry.
        data.put ("tblcachehash", new TableData ("seq_idcache", "idcache"));
        data.put ("tblrel_container", new TableData ("seq_idcontain", "idcontain"));
        data.put ("tblsubscription", new TableData ("seq_idcriterion", "idcriterion"));
        data.put ("tblthingname", new TableData ("seq_idname", "idname"));
        data.put ("tblrel_thing", new TableData ("seq_idrel", "idrel"));
        data.put ("tblthing", new TableData ("seq_idthing", "idthing"));

        return data;
    }
}
