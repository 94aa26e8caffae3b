/*
 * Deactivates a thing and every descendant reachable through container relations of kind 5 or 6,
 * then archives them. The session temporary table TMP_CHILD is emptied or created and seeded with
 * the root. Inside one transaction it is filled level by level, and the collected ids then drive
 * the flagging of relation rows and TBLTHING rows and the insert into TBLTHINGARCHIVE. Any failure
 * after the transaction begins rolls it back and is rethrown through throwException.
 */
package com.talrero.portal.service.sql.runtime.postgresql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class ThingDeactivate extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spThingDeactivate";
    }

    public String getPackageName() {
        return null;
    }

    public int executeUpdate(ISqlWorker worker, Object[] parameters) throws SQLException, ServerBusyException, DeadlockException {
        // Parameters 0, 1 and 3 are read as thing id, user id and timestamp; index 2 is not read
        // here.
        Integer idThing = (Integer)parameters[0];
        Integer idUser = (Integer) parameters[1];
        Number ts = (Number)parameters[3];
        
        try {
            // The DELETE fails when TMP_CHILD does not yet exist in this session, and the catch
            // then creates it, so later calls reuse an emptied table.
            worker.executeUpdate("DELETE FROM TMP_CHILD");
        } catch (SQLException e) {
            worker.executeUpdate("CREATE TEMPORARY TABLE TMP_CHILD (ID INT, DONE INT)");
        }
        // The root is seeded at level 0 before beginTran, so this insert is outside the
        // transaction.
        worker.executeUpdate("INSERT INTO TMP_CHILD VALUES(?,0)", new Object[]{ idThing }, null);
        worker.beginTran();
        int param = 0;
        try {
        int iRes;
        // collect all descendants level by level until no new rows are added
        do {
            
            // Each pass copies children of rows tagged with the current level, tagging them
            // level+1 through the {0} placeholder. A tree three deep takes four passes, the last
            // inserting nothing. Ids already collected are skipped, so a cycle also ends the loop.
            iRes = worker.executeUpdate(
                "INSERT INTO TMP_CHILD SELECT DISTINCT IDTHINGITEM, {0} FROM TMP_CHILD A INNER JOIN TBLREL_CONTAINER B ON A.ID = B.IDTHINGCONTAINER WHERE A.DONE = ? AND (B.IDTHINGREL = 5 OR B.IDTHINGREL = 6) AND IDTHINGITEM NOT IN (SELECT ID FROM TMP_CHILD)", 
                new Object[] { new Integer(param) }, new Object[] { String.valueOf(param+1) });
            // param is the level the next pass reads; for a root with one child and one grandchild
            // the passes run at 0, 1 and 2, and param ends at 3.
            ++param;
        } while (iRes != 0);
        
        // Relation rows of kinds 5 through 8 that hold any collected thing as item are flagged
        // inactive, a wider range than the kinds 5 and 6 used for the walk.
        worker.executeUpdate("UPDATE TBLREL_CONTAINER  SET ISINACTIVEITEM = 1 WHERE IDTHINGITEM IN (SELECT ID FROM TMP_CHILD) AND IDTHINGREL BETWEEN 5 AND 8");
        worker.executeUpdate("UPDATE TBLTHING SET ISINACTIVE = 1 WHERE IDTHING IN (SELECT ID FROM TMP_CHILD)");
        
        // One archive row per collected thing, joined with its owner as T2 and with the thing
        // bound from idUser as T3, while ts fills {0} as text. The name used is the one with the
        // lowest IDNAME, or none when the thing has no name row; a thing whose owner row is
        // missing is dropped by the inner join.
        worker.executeUpdate(
                "INSERT INTO TBLTHINGARCHIVE " +
                "SELECT T.IDTHING, T.IDTYPE, T2.IDTHING, T2.IDTYPE, T3.IDTHING, T3.IDTYPE, " +
                "       T.CREATED, T.MODIFIED, {0}, 0, N.ITEMNAME, N.DESCRIPTION, N.IDLANG, " +
                "       T.ISVERSIONED, 1, 0, T.IDTHINGXTYPE, T2.IDTHINGXTYPE, T3.IDTHINGXTYPE, T.ACLLEVEL " +
                "    FROM TBLTHING T " +
                "         INNER JOIN TMP_CHILD F ON T.IDTHING = F.ID " +
                "         INNER JOIN TBLTHING T2 ON T.IDTHINGOWNER = T2.IDTHING " +
                "         INNER JOIN TBLTHING T3 ON T3.IDTHING = ? " +
                "         LEFT OUTER JOIN TBLTHINGNAME N ON T.IDTHING = N.IDTHING " +
                "    WHERE (N.IDNAME IN " +
                "               (SELECT MIN(IDNAME) " +
                "                    FROM   TBLTHINGNAME " +
                "                    WHERE IDTHING=F.ID )) AND T.IDTHING=F.ID " +
                "                    OR  N.IDLANG IS NULL AND T.IDTHING=F.ID",
                new Object[] { idUser }, new Object[] { String.valueOf( ts.toString() ) } );
                
        worker.commitTran();
  	    } catch (Exception e) {
  	        worker.rollbackTran();
  	        throwException(e);
  	    }
  	    return 0;
    }
    
}
