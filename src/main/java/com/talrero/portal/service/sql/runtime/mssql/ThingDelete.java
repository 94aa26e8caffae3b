package com.talrero.portal.service.sql.runtime.mssql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

/**
 * This Class implements the BaseStoredProcedure class for stored procedure 
 * "spThingDelete".
 * 
 */
public class ThingDelete extends BaseStoredProcedure implements IStoredProcedure {

	/**
	 * Implementation for method getName.
	 * 
	 * @see IStoredProcedure.getName
	 */
	public String getName() {
		return "spThingDelete";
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
		// 1 IdThingsimilar
		// 2 idThingRel
		// 3 isUp
		// 4 isRecursive
		// 5 Modified dateTime
		
		Integer idThing = (Integer) args[0];
		Number datetime = (Number) args[5];

        // The temp table is cleared, or created on first use in this session, outside the
        // transaction. The walk below then reuses it.
        try {
            // cleanup old temporary tables
            worker.executeUpdate("DELETE #TMP_CHILD");
        } catch (SQLException e) {
            // create temporary table
            worker.executeUpdate("CREATE TABLE #TMP_CHILD (ID INT, DONE INT)");
        }
        worker.executeUpdate("INSERT INTO #TMP_CHILD VALUES(?,0)",
                new Object[] { idThing }, null);

        worker.beginTran();

        // Never changed, so a successful delete returns 0.
        int updated = 0;
        try {
            // fill table with parent and all children
        	int done = 0, inserted;
			// Expands one relation level per pass, rel ids 5 and 6, tagging each new row with
			// level done+1. It ends when a pass adds no rows.
			do {
				inserted = worker.executeUpdate("INSERT INTO #TMP_CHILD " +
									  "SELECT DISTINCT IDTHINGITEM, {0} " +
									  // parent
									  "FROM #TMP_CHILD A INNER JOIN TBLREL_CONTAINER B ON A.ID = B.IDTHINGCONTAINER " +
									  // containment rel           // content rel
									  "WHERE A.DONE = ? AND (B.IDTHINGREL = 5 OR B.IDTHINGREL = 6) " +
									  "AND IDTHINGITEM NOT IN (SELECT ID FROM #TMP_CHILD)",
										   	 new Object[] { new Integer(done) },
									   		 new Object[] { String.valueOf(done + 1) });
				done++;
			} while(inserted != 0);

			// delete both containment and content relation 
			worker.executeUpdate("DELETE FROM TBLREL_CONTAINER " +
					   "WHERE IDTHINGITEM IN (SELECT ID FROM #TMP_CHILD) AND " +
					   "IDTHINGREL BETWEEN 5 AND 8");
			// mark things as deleted
			worker.executeUpdate("UPDATE TBLTHING SET ISINACTIVE = 0, ISDELETED=1, MODIFIED=? " +
					   "WHERE IDTHING IN (SELECT ID FROM #TMP_CHILD)",
					   new Object[] { datetime }, null);
            // Relation removal and the deleted flag commit together; MODIFIED gets the caller's
            // timestamp for the whole subtree.
            worker.commitTran();
        } catch (Exception e) {
        	worker.rollbackTran();
			throwException(e);
		}

        return updated;
	}
}
