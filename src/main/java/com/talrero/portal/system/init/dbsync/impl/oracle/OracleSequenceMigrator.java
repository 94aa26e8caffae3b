/*
 * Tells the shared sequence migrator which Oracle sequence and id column belong to each
 * synchronized table, keyed by upper-case table name.
 */
package com.talrero.portal.system.init.dbsync.impl.oracle;

import com.talrero.portal.system.init.dbsync.impl.AbstractSynchronizer;
import com.talrero.portal.system.init.dbsync.impl.common.migrator.SequenceMigrator;

import java.util.HashMap;
import java.util.Map;

class OracleSequenceMigrator extends SequenceMigrator {

    public OracleSequenceMigrator (AbstractSynchronizer synchronizer) {
        super (synchronizer);
    }

    @Override
    protected Map<String, TableData> loadSequences () {
        // A new map is built on each call.
        Map<String, TableData> data = new HashMap<> ();

        // Each entry pairs a sequence name with a column name, e.g. TBLTHING with SEQ_IDTHING and
        // IDTHING; HashMap keys are case-sensitive, so they must match the table name exactly as
        // it is looked up.
        data.put ("TBLCACHEHASH", new TableData ("SEQ_IDCACHE", "IDCACHE"));
        data.put ("TBLREL_CONTAINER", new TableData ("SEQ_IDCONTAIN", "IDCONTAIN"));
        data.put ("TBLSUBSCRIPTION", new TableData ("SEQ_IDCRITERION", "IDCRITERION"));
        data.put ("TBLTHINGNAME", new TableData ("SEQ_IDNAME", "IDNAME"));
        data.put ("TBLREL_THING", new TableData ("SEQ_IDREL", "IDREL"));
        data.put ("TBLTHING", new TableData ("SEQ_IDTHING", "IDTHING"));

        return data;
    }
}
