/*
 * Walks TBLREL_CONTAINER downward from one item, level by level, in the session temporary table
 * TMP_CHILDS. It then returns the distinct containers, with their TBLTHING flags, that hold any
 * collected item but are not in the collected set themselves. executeQuery drops any leftover
 * table and declares it again inside a transaction, seeds it with the start id, and loops until no
 * row is pending. The final select runs after commit, and ON COMMIT PRESERVE ROWS keeps the rows
 * for it. The DONE column drives the loop: 0 is pending at this level, 1 is newly found and 2 is
 * finished.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ContainersOfChilds extends BaseStoredProcedure implements IStoredProcedure {

	/** @see com.talrero.portal.service.sql.IStoredProcedure#getName() */
	public String getName() {		
	    return "spContainersOfChilds";
	}

	/** @see com.talrero.portal.service.sql.IStoredProcedure#getPackageName() */
	public String getPackageName() {
		return null;
	}

	public ResultSet executeQuery(ISqlWorker worker, Object[] params)
			throws SQLException, ServerBusyException, DeadlockException {

		// params[0] must be an Integer, or the cast throws ClassCastException.
		Integer idThing = (Integer) params[0];

			// Dropping first removes a table left by an earlier call in the same session, so the
			// declare starts empty; the error when no table exists is swallowed.
			try {
				worker.executeUpdate("DROP TABLE SESSION.TMP_CHILDS");
			}
			catch(Exception e) {}
			
			worker.beginTran();
			
			try {
				
				worker.executeUpdate("DECLARE GLOBAL TEMPORARY TABLE TMP_CHILDS (ID INT, DONE INT) ON COMMIT PRESERVE ROWS NOT LOGGED");
					
				worker.executeUpdate(
					"INSERT INTO SESSION.TMP_CHILDS VALUES (?,0)", 
					new Object[]{idThing}, null);
					
				// Trace: the seed row is (id, 0). A pass inserts its related items with DONE 1,
				// marks the seed 2 and promotes the new rows to 0. The loop stops once an insert
				// finds no new ids, so the pending count is 0.
				while(true) {
					
					ResultSet rs = worker.executeQuery(
						"SELECT COUNT(*) FROM SESSION.TMP_CHILDS WHERE DONE = 0");
						
					rs.next();
						
					if (rs.getInt(1) == 0) {
						break;					
					}

					// NOT IN skips ids already in the table, so an item reached twice, or through
					// a cycle, is never queued again.
					worker.executeUpdate(
							" INSERT INTO SESSION.TMP_CHILDS " +
							" SELECT DISTINCT IDTHINGITEM, 1 FROM SESSION.TMP_CHILDS A " +
							" INNER JOIN TBLREL_CONTAINER B " +
							" ON A.ID = B.IDTHINGCONTAINER " +
							" WHERE A.DONE = 0 " +
							" AND (IDTHINGREL = 5  OR IDTHINGREL =6)" +  //only Categories & Folders
							" AND IDTHINGITEM NOT IN (SELECT ID FROM SESSION.TMP_CHILDS)");
	
					// Marking pending rows 2 before promoting rows from 1 to 0 keeps this level's
					// rows from being expanded a second time.
					worker.executeUpdate(
							"UPDATE SESSION.TMP_CHILDS SET DONE = 2 WHERE DONE = 0");
							
					worker.executeUpdate(
							"UPDATE SESSION.TMP_CHILDS SET DONE = 0 WHERE DONE = 1");
				}		
				
				worker.commitTran();
			}
			catch(Exception e) {
				// On any failure the temp-table work is rolled back and the exception goes to
				// throwException.
				worker.rollbackTran();
				throwException(e);
			}
		
			// Runs after commit, outside the transaction, against the preserved temporary rows.
			return worker.executeQuery(
				" SELECT DISTINCT G.IDTHINGXTYPE, G.IDTHING, G.ISVERSIONED, G.ISINACTIVE, G.ISDELETED " +
				" FROM TBLREL_CONTAINER B " +
				" INNER JOIN SESSION.TMP_CHILDS A " +
				" ON B.IDTHINGITEM = A.ID" +
				" INNER JOIN TBLTHING G " +
				" ON   B.IDTHINGCONTAINER = G.IDTHING" +
				" WHERE G.IDTHING NOT IN (SELECT ID FROM SESSION.TMP_CHILDS)");
			
	}
	
}
