/*
 * Reads the tree key of a thing under one relationship and returns the VWTHING rows of every id
 * encoded in that key. When no tree row exists, it returns an empty result with VWTHING's columns.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContAncList extends BaseStoredProcedure implements IStoredProcedure {

    @Override
    public String getName() {
        return "spContAncList";
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public ResultSet executeQuery(final ISqlWorker worker, final Object[] args) throws SQLException,
            ServerBusyException, DeadlockException {
        Integer idThing = (Integer) args[0];
        Integer idThingRel = (Integer) args[1];

        ResultSet rs = worker.executeQuery("SELECT TREEKEY FROM TBLTREE WHERE IDTHING = ? AND IDTHINGREL = ?",
                new Object[] { idThing, idThingRel }, null);

        if (rs.next()) {
            String treeKey = rs.getString(1);

            // build up list of ancestor keys
            List<String> ancestors = new ArrayList<String>();
            int i = 0;
            StringBuffer macro = new StringBuffer();
            // The tree key is a run of 10-character ids. Each id becomes one bind value and one
            // placeholder, with commas only between placeholders. Example: a 30-character key
            // gives three ids and the text ?,?,?, which replaces {0} in the IN list.
            while (i < treeKey.length()) {
                String key = treeKey.substring(i, i + 10);
                ancestors.add(key);
                i += 10;

                macro.append("?");
                if (i < treeKey.length()) {
                    macro.append(",");
                }
            }

            // The ids are bound as the raw 10-character substrings, not parsed to integers.
            Object[] params = ancestors.toArray(new String[0]);

            return (worker.executeQuery("SELECT * FROM VWTHING WHERE IDTHING IN ({0})", params,
                            new Object[] { macro.toString() }));
        }

        // no such thing... return empty result set
        return worker.executeQuery("SELECT * FROM VWTHING WHERE 1 = 0");
    }
}
