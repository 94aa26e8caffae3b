/*
 * Finds the items inside one container whose name equals a given name, ignoring case, optionally
 * limited by type and relationship, and returns their type and item ids.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ContGetChildByName extends BaseStoredProcedure implements IStoredProcedure {

    @Override
    public String getName() {
        return "spContGetChildByName";
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public ResultSet executeQuery(final ISqlWorker worker, final Object[] args) throws SQLException,
            ServerBusyException, DeadlockException {
        Integer idThing = (Integer) args[0];

        // The name of item to find
        String name = (String) args[1];

        // Type of item to find or null for any type
        Integer idXType = (Integer) args[2];

        // Relationship of item to find or null for any relationship
        Integer idThingRel = (Integer) args[3];

        // Both sides are upper-cased, so the match ignores case. The left join gives items without
        // a name row a NULL ITEMNAME, and a null name selects exactly those. DISTINCT drops
        // repeats when an item joins to several name rows.
        String SQL = "SELECT DISTINCT C.IDTHINGXTYPEITEM, C.IDTHINGITEM FROM  TBLREL_CONTAINER C "
                + "LEFT OUTER JOIN TBLTHINGNAME T ON C.IDTHINGITEM = T.IDTHING "
                + "WHERE (UPPER(ITEMNAME) = ? OR (? = 1 AND ITEMNAME IS NULL)) AND "
                + "(? = 1 OR IDTHINGXTYPEITEM = ?) AND " + "(IDTHINGREL = ? OR ? = 1) AND IDTHINGCONTAINER = ?";

        // Each optional value sits next to its null flag in placeholder order. For the type, the
        // flag comes before the id, matching the (? = 1 OR IDTHINGXTYPEITEM = ?) test.
        Object[] params = new Object[] { name == null ? name : name.toUpperCase(), new Boolean(name == null),
                new Boolean(idXType == null), idXType, idThingRel,
                new Boolean(idThingRel == null), idThing };

        return (worker.executeQuery(SQL, params, null));
    }
}
