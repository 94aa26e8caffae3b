/*
 * Collects the items beneath one item into the session temporary table TMP_CHILDS by a
 * level-by-level walk of TBLREL_CONTAINER. It then returns the distinct URL and INSOURL of
 * non-imported TBLCONTENT rows for the collected items with TYPE 4. The TYPE column copies
 * TBLTHING.IDTYPE, and only rows with TYPE 2 are expanded, so items of type 4 are collected but
 * never descended into. The seed row is given TYPE 2 whatever the start item's real type is.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ContentDesc extends BaseStoredProcedure implements IStoredProcedure {

	/** @see com.talrero.portal.service.sql.IStoredProcedure#getName() */
	public String getName() {		
	    return "spContentDesc";
	}

	/** @see com.talrero.portal.service.sql.IStoredProcedure#getPackageName() */
	public String getPackageName() {
		return null;
	}

	public ResultSet executeQuery(ISqlWorker worker, Object[] params)
			throws SQLException, ServerBusyException, DeadlockException {

		// params[0] must be an Integer.
		Integer idThing = (Integer) params[0];
		
		try {
			// Clears a table left from an earlier call in this session; the error when none exists
			// is ignored.
			worker.executeUpdate("DROP TABLE SESSION.TMP_CHILDS");
		}
		catch(Exception e) {}
			
		worker.beginTran();
		
		try {
			
			worker.executeUpdate("DECLARE GLOBAL TEMPORARY TABLE TMP_CHILDS (ID INT, TYPE INT, DONE INT) ON COMMIT PRESERVE ROWS NOT LOGGED");
  	
			worker.executeUpdate(
				"INSERT INTO SESSION.TMP_CHILDS VALUES (?,2,0)", 
						new Object[]{idThing}, null);
						
			while(true) {
						
				ResultSet rs = worker.executeQuery(
					"SELECT COUNT(*) FROM SESSION.TMP_CHILDS WHERE DONE = 0");
							
				rs.next();
					
				//Found all items under the specified container			
				if (rs.getInt(1) == 0) {
					break;					
				}
				
				// Rows already in the table are not excluded, so an item reached by two paths is
				// inserted once per path. The DISTINCT in the final select collapses these
				// duplicates.
				worker.executeUpdate(
					" INSERT INTO SESSION.TMP_CHILDS " +
						" SELECT R.IDTHINGITEM, G.IDTYPE, 1 FROM TBLREL_CONTAINER  R " +
						" INNER JOIN SESSION.TMP_CHILDS T ON R.IDTHINGCONTAINER=T.ID " +
						" INNER JOIN TBLTHING   G ON R.IDTHINGITEM=G.IDTHING " +
						" WHERE T.DONE = 0 " +
						" AND T.TYPE = 2 " +
						" AND (G.IDTYPE = 4 OR G.IDTYPE = 2)");
						
	
				//Done
				worker.executeUpdate("UPDATE SESSION.TMP_CHILDS SET DONE = 2 WHERE DONE = 0");
	
				//Nodes at next level
				worker.executeUpdate("UPDATE SESSION.TMP_CHILDS SET DONE = 0 WHERE DONE = 1");
			}
			
			worker.commitTran();
		}
		catch (Exception e) {
			// Any failure in the walk rolls back and is passed to throwException.
			worker.rollbackTran();
			throwException(e);
		}
		
		// Example: with start folder 10 holding folder 11 and item 12 of type 4, row 12 is joined
		// to TBLCONTENT, and its URL is returned if ISIMPORTED is 0.
		return worker.executeQuery(
					"SELECT DISTINCT C.URL, C.INSOURL FROM TBLCONTENT C,  SESSION.TMP_CHILDS T " +
					"WHERE T.TYPE = 4 AND C.IDTHING = T.ID AND C.ISIMPORTED = 0");
	}
}
