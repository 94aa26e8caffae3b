/*
 * Searches the items inside one container for names matching a LIKE pattern, optionally limited by
 * type and relationship, and returns their type and item ids.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ContSearchChildByName extends BaseStoredProcedure implements IStoredProcedure {

    @Override
    public String getName() {
        return "spContSearchChildByName";
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public ResultSet executeQuery(final ISqlWorker worker, final Object[] args) throws SQLException,
            ServerBusyException, DeadlockException {
        Integer idThing = (Integer) args[0];

        // The name pattern to match with LIKE, or null for unnamed items
        String name = (String) args[1];

        // Type of item to find or null for any type
        Integer idThingXType = (Integer) args[2];

        // Relationship of item to find or null for any relationship
        Integer idThingRel = (Integer) args[3];

        // The pattern is upper-cased and compared with UPPER(ITEMNAME), so matching ignores case,
        // and any wildcards must already be in the caller's pattern. Example: rep% becomes REP%
        // and matches Report. A null pattern instead selects items with no name row. With no
        // DISTINCT, an item may appear once per matching name row.
        String SQL = "SELECT C.IDTHINGXTYPEITEM, C.IDTHINGITEM FROM  TBLREL_CONTAINER C "
                + "    LEFT OUTER JOIN TBLTHINGNAME T ON C.IDTHINGITEM = T.IDTHING "
                + "WHERE (UPPER(ITEMNAME) LIKE ? OR (? = 1 AND ITEMNAME IS NULL)) AND "
                + "    (? = 1 OR IDTHINGXTYPEITEM = ?) AND "
                + "    (IDTHINGREL = ? OR ? = 1) AND "
                + "    IDTHINGCONTAINER = ?";

        Object[] params = new Object[] { name == null ? null : name.toUpperCase(), new Boolean(name == null),
                new Boolean(idThingXType == null), idThingXType, idThingRel, new Boolean(idThingRel == null), idThing };

        return (worker.executeQuery(SQL, params, null));
    }
}
