package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Places a thing under a parent in TBLTREE:
 *  1. if the thing is not in the tree yet, a new record is inserted
 *  2. otherwise the tree keys and depths of the thing's sub-tree are updated
 */
public class AddUpdateTree extends BaseStoredProcedure implements IStoredProcedure
{
    public String getName() {        return "spAddUpdateTree"; }

    public String getPackageName(){return null;}

    public int executeUpdate(ISqlWorker worker, Object[] args)
        throws SQLException, ServerBusyException, DeadlockException {

        Integer idThing = (Integer) args[0];
        Integer idThingParent = (Integer) args[1];
        Integer idThingRel = (Integer) args[2];
        // Returns 0 without any change when the parent has no row for this relation.
        ResultSet rs = worker.executeQuery("SELECT TREEKEY, DEPTH FROM TBLTREE WHERE IDTHING=? AND IDTHINGREL=?",
            new Object[]{idThingParent, idThingRel}, null);

        if(!rs.next())
            return 0;

        String parentKey = rs.getString(1);
        // The child key is the parent key plus the ten-character padded id, e.g. parent key
        // "0000000007" and id 42 give "00000000070000000042".
        String itemKey = parentKey + getTreeKeyPart(idThing);
        Integer depth = new Integer(rs.getInt(2) + 1);
        rs = worker.executeQuery("SELECT COUNT(*) FROM " +
                    "TBLTREE " +
                    "WHERE IDTHING = ? " +
                    "AND IDTHINGREL = ?",
                new Object[]{idThing,
                            idThingRel
                }, null);

        rs.next();        
            if (rs.getInt(1) > 0) {
                // yes, the thing is a part of the tree already

                // trying to identify child's sub-tree
                rs = worker.executeQuery("SELECT TREEKEY, DEPTH FROM TBLTREE " +
                        "WHERE IDTHING = ? " +
                        "AND IDTHINGREL= ?",
                    new Object[]{
                                idThing,
                                idThingRel
                    }, null);

                rs.next();

                String treeKey = rs.getString(1);
                // Positive when the thing moves up; e.g. old depth 5 under a new parent of depth 2
                // gives 5 - 3 = 2, subtracted from every node below.
                int depthDiff = rs.getInt(2) - depth.intValue();

                // replace old tree key with new one and update depth
                worker.executeUpdate("UPDATE TBLTREE " +
                        "SET TREEKEY = ? || SUBSTR(TREEKEY, {0} + 1), " +
                        "DEPTH = DEPTH - {1} " +
                        "WHERE TREEKEY LIKE ? " +
                        "AND IDTHINGREL = ?",
                    new Object[]{itemKey,
                                treeKey.concat("%"),
                                idThingRel
                    }, new Object[]{
                                String.valueOf(treeKey.length()),
                                String.valueOf(depthDiff)
                    });
            } else {
                // thing has no treeKey at the moment - insert as a leaf
                worker.executeUpdate("INSERT INTO TBLTREE (IDTHING, IDTHINGREL, TREEKEY, DEPTH) " +
                        "VALUES (?,?,?,?)",
                    new Object[]{
                                idThing,
                                idThingRel,
                                itemKey,
                                depth
                    }, null);
            }
        // Returns 1 for both insert and move, not the number of rows touched.
        return 1;
    }

    // left-pads the id with zeros to ten characters
    String getTreeKeyPart(Integer idThing)
    {
        String result = idThing.toString();
        return "0000000000".substring(result.length()).concat(result);
    }
}
