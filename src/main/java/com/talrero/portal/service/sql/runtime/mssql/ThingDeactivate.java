package com.talrero.portal.service.sql.runtime.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

/**
 * This Class implements the BaseStoredProcedure class for stored procedure 
 * "spThingDeactivate".
 * 
 */
@Deprecated
public class ThingDeactivate extends BaseStoredProcedure implements IStoredProcedure {

	/**
	 * Implementation for method getName.
	 * 
	 * @see IStoredProcedure.getName
	 */
	public String getName() {
		return "spThingDeactivate";
	}

	/**
	 * Implementation for method getPackageName.
	 * 
	 * @see IStoredProcedure.getPackageName
	 */
	public String getPackageName() {
		return null;
	}

	/**
	 * Implementation for method executeUpdate.
	 * 
	 * @param worker to work on
	 * @param args Arguments of the procedure
	 * @return int Effected rows by the update execution
	 * @throws SQLException, ServerBusyException, DeadlockException
	 * @see IStoredProcedure.executeUpdate
	 */
	public int executeUpdate(final ISqlWorker worker, final Object[] args) 
	throws SQLException, ServerBusyException, DeadlockException {

		// 0 IdThing
		// 1 IdThingUser
	    // 2 IsUsed
		// 3 dateTime
		
		final Integer idThing = (Integer) args[0];
		final Integer idThingUser = (Integer) args[1];
		// IsUsed is ignored on MSSQL
		final Number dateTime = (Number) args[3];
		
        // DELETE fails when the session has no #TMP_CHILD yet, so the failure path creates it.
        // Both happen before the transaction begins.
        try {
            // cleanup old temporary tables
            worker.executeUpdate("DELETE #TMP_CHILD");
        } catch (SQLException e) {
            // create temporary table
            worker.executeUpdate("CREATE TABLE #TMP_CHILD (ID INT, DONE INT)");
        }
        // Seeds the walk with the root at level 0; every level found later is stored with DONE set
        // to the next number.
        worker.executeUpdate("INSERT INTO #TMP_CHILD VALUES(?,0)",
                new Object[] { idThing }, null);

        worker.beginTran();

        // Always 0; the updates below do not feed this value, so callers get 0 on success.
        final int updated = 0;
        try {
            // fill table with parent and all children
            int done = 0, inserted;
            // Breadth-first walk over containment and content relations, rel ids 5 and 6. Each
            // pass reads rows tagged with the current level and inserts their children tagged
            // level+1 through the {0} text argument. For example, root at 0, children at 1,
            // grandchildren at 2, and the loop stops on the first pass that inserts nothing. Ids
            // already collected are skipped, so a cycle in the relations also ends the loop.
            do {
                inserted = worker
                        .executeUpdate(
                                "INSERT INTO #TMP_CHILD "
                                        + "SELECT DISTINCT IDTHINGITEM, {0} "
                                        +
                                        // parent
                                        "FROM #TMP_CHILD A INNER JOIN TBLREL_CONTAINER B ON A.ID = B.IDTHINGCONTAINER "
                                        +
                                        // containment rel
                                        // content rel
                                        "WHERE A.DONE = ? AND (B.IDTHINGREL = 5 OR B.IDTHINGREL = 6) "
                                        + "AND IDTHINGITEM NOT IN (SELECT ID FROM #TMP_CHILD)",
                                new Object[] { new Integer(done) },
                                new Object[] { String.valueOf(done + 1) });
                // Advances to the level just inserted so the next pass expands only those rows.
                done++;
            } while (inserted != 0);

            // set inactive both containment and content relation to inactive
            worker
                    .executeUpdate("UPDATE TBLREL_CONTAINER  SET ISINACTIVEITEM = 1 "
                            + "WHERE IDTHINGITEM IN (SELECT ID FROM #TMP_CHILD) AND "
                            + "IDTHINGREL BETWEEN 5 AND 8");

            // set inactive
            worker
                    .executeUpdate("UPDATE TBLTHING SET ISINACTIVE = 1 "
                            + "WHERE IDTHING IN (SELECT ID FROM #TMP_CHILD)");

            // in case of recursive deactivation, selection needs
            // the accumulated rows in #TMP_CHILD
            worker
                    .executeUpdate("INSERT INTO TBLTHINGARCHIVE "
                            +
                            // get thing
                            "SELECT T.IDTHING, T.IDTYPE, T2.IDTHING, T2.IDTYPE, T3.IDTHING, T3.IDTYPE, "
                            +
                            // get thingowner (who created)
                            "       T.CREATED, T.MODIFIED, {0}, 0, N.ITEMNAME, N.DESCRIPTION, N.IDLANG, "
                            +
                            // get thingname (get default)
                            "       T.ISVERSIONED, 1, 0, T.IDTHINGXTYPE, T2.IDTHINGXTYPE, T3.IDTHINGXTYPE, T.ACLLEVEL "
                            + "    FROM TBLTHING T "
                            + "         INNER JOIN #TMP_CHILD F ON T.IDTHING = F.ID "
                            +
                            // get level of ACL of thing
                            // thing user
                            "         INNER JOIN TBLTHING T2 ON T.IDTHINGOWNER = T2.IDTHING "
                            +
                            // join thing owner
                            // thing type
                            "         INNER JOIN TBLTHING T3 ON T3.IDTHING = ? "
                            +
                            // join thing type
                            // get thing name
                            "         LEFT OUTER JOIN TBLTHINGNAME N ON T.IDTHING = N.IDTHING "
                            + "    WHERE (N.IDNAME IN "
                            + "               (SELECT MIN(IDNAME) "
                            + "                    FROM   TBLTHINGNAME "
                            + "                    WHERE IDTHING=F.ID )) AND T.IDTHING=F.ID "
                            + "                    OR  N.IDLANG IS NULL AND T.IDTHING=F.ID",
                            new Object[] { idThingUser },
                            new Object[] { dateTime.toString() });

            // The archive rows use the tree collected in #TMP_CHILD, so the archive insert must
            // stay after the walk and inside the same transaction.
            worker.commitTran();
        } catch (Exception e) {
        	// Any failure, including non-SQL ones, rolls back and is rethrown through
        	// throwException.
        	worker.rollbackTran();
			throwException(e);
		}

        return updated;
	}
}
