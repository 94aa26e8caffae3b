/*
 * Deactivates an item and everything reachable below it through container relations. It collects
 * the item and its descendants into TMP_CHILD level by level, then flags their container relation
 * rows and their TBLTHING rows as inactive. Finally it copies each of them into TBLTHINGARCHIVE,
 * with the given time and the given user's thing. Every step after clearing TMP_CHILD runs in one
 * transaction that is rolled back on failure.
 */
package com.talrero.portal.service.sql.runtime.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

/**
 * spThingDeactivate
 * Marks children as inactive and copies item(s) to the archive table.
 * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure
 */
@Deprecated
public class ThingDeactivate extends BaseStoredProcedure implements IStoredProcedure {
	
    public ThingDeactivate() {
    }

    public String getName() {
        return "spThingDeactivate";
    }

    public String getPackageName() {
        return null;
    }

    public int executeUpdate(ISqlWorker sqlWorker, Object[] params)
                             throws SQLException, ServerBusyException, DeadlockException {
        // params[3] must be a Number; the archive step splices its toString() into the SQL text as
        // a literal instead of binding it.
        Integer idThing = (Integer) params[0];
        Integer idThingUser = (Integer) params[1];
        // params[2] is not used here
        Number dateTime = (Number) params[3];

        // This clears ids left from an earlier walk before the transaction starts; without it
        // those ids would be skipped as already collected yet still be deactivated and archived.
        sqlWorker.executeUpdate("DELETE TMP_CHILD");

        // Base info
        sqlWorker.beginTran();
        int updated = 0;
        try {
            // Collect children
            sqlWorker.executeUpdate(
                "INSERT INTO TMP_CHILD VALUES (?,0)",
                new Object[] {idThing},
                null
            );
            // done is the depth whose rows are expanded next, and the seed row has depth 0.
            // Example: root A has children B and C, and D sits under B. Pass 0 inserts B and C at
            // depth 1, pass 1 inserts D at depth 2, and pass 2 inserts nothing, so the loop stops
            // with done at 3.
            int done = 0;
            do
            {
                // {0} is filled with the next depth as literal text while done itself is bound;
                // relations 5 and 6 are the ones followed as containment. Ids already collected
                // are skipped, so a cycle in these relations also ends the loop.
                int inserted =
                    sqlWorker.executeUpdate(
                        "INSERT INTO TMP_CHILD "+
                        "SELECT DISTINCT IDTHINGITEM, "+
						"{0} "+
                        "FROM TMP_CHILD A "+
						"INNER JOIN TBLREL_CONTAINER B ON A.ID = B.IDTHINGCONTAINER "+
						"WHERE A.DONE = ? AND (B.IDTHINGREL = 5 OR B.IDTHINGREL = 6) "+
						"AND IDTHINGITEM NOT IN (SELECT ID FROM TMP_CHILD)",
						new Object[] { new Integer(done) },
                        new Object[] {String.valueOf(done+1)}
                    );
                done++;
                if (inserted == 0)
                    break;
            } while (true);
            // Mark in Relation container
            sqlWorker.executeUpdate(
                "UPDATE TBLREL_CONTAINER "+
                " SET ISINACTIVEITEM = 1"+
                " WHERE IDTHINGITEM IN (SELECT ID FROM TMP_CHILD)"+
                " AND IDTHINGREL BETWEEN 5 AND 8"
            );
            // Mark in Item
            sqlWorker.executeUpdate(
                "UPDATE TBLTHING SET ISINACTIVE = 1 WHERE IDTHING IN (SELECT ID FROM TMP_CHILD)"
            );
            // Archive
            sqlWorker.executeUpdate(
                "INSERT INTO TBLTHINGARCHIVE"
                +" SELECT T.IDTHING, T.IDTYPE, T2.IDTHING, T2.IDTYPE, T3.IDTHING, T3.IDTYPE, "
                +"       T.CREATED, T.MODIFIED, {0}, 0, N.ITEMNAME, N.DESCRIPTION, N.IDLANG, "
                +"       T.ISVERSIONED, 1, 0, T.IDTHINGXTYPE, T2.IDTHINGXTYPE, T3.IDTHINGXTYPE, T.ACLLEVEL"
                +" FROM TBLTHING T "
                +"     INNER JOIN TMP_CHILD F ON T.IDTHING = F.ID"
                +"     INNER JOIN TBLTHING T2 ON T.IDTHINGOWNER = T2.IDTHING"
                +"     INNER JOIN TBLTHING T3 ON T3.IDTHING = ?"
                +"     LEFT OUTER JOIN TBLTHINGNAME N ON T.IDTHING = N.IDTHING"
                +" WHERE (N.IDNAME IN "
                +"       (SELECT MIN(IDNAME) "
                +"            FROM   TBLTHINGNAME "
                +"            WHERE IDTHING=F.ID )) AND T.IDTHING=F.ID "
                +"            OR  N.IDLANG IS NULL AND T.IDTHING=F.ID",
				new Object[] { idThingUser },
				new Object[] { dateTime.toString() }
            );
            // The commit comes only after the walk, both flag updates and the archive copy have
            // succeeded. The archive copy keeps one row per item: the one whose name row has the
            // lowest IDNAME, or the item's row with no name when it has none.
            sqlWorker.commitTran();
        } catch (Exception e) {
            sqlWorker.rollbackTran();
            throwException(e);
        }
        return updated;
    }
}
