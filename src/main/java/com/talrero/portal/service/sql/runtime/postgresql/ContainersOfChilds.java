/*
 * Finds the containers that hold the given thing or any of its descendants, leaving out containers
 * that are themselves in that set. It first collects the thing and its descendants, reached
 * through relation types 5 and 6, into a session temporary table, breadth first. It then joins
 * that table back to TBLREL_CONTAINER and TBLTHING to list the containers that lie outside the
 * set. The table is emptied, or created, at the start of each call.
 */
package com.talrero.portal.service.sql.runtime.postgresql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ContainersOfChilds extends BaseStoredProcedure implements IStoredProcedure {

	public String getName() {
		return "spContainersOfChilds";
	}

	public String getPackageName() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.service.sql.IStoredProcedure#executeQuery(com.talrero.portal.service.sql.ISqlWorker, java.lang.Object[])
	 */
	@Override
	public ResultSet executeQuery( ISqlWorker worker, Object[] args ) throws SQLException, ServerBusyException, DeadlockException {
		Integer idThing = (Integer) args[0];
		
		// If TMP_CHILDS does not exist yet in this session the DELETE fails and the catch creates
		// the table; any other DELETE failure also leads to the CREATE.
		try {
			worker.executeUpdate("DELETE FROM TMP_CHILDS");
		} catch (SQLException e) {
			worker.executeUpdate("CREATE TEMPORARY TABLE TMP_CHILDS (ID INT, DONE INT)");		
		}

		worker.beginTran();
		try {
			worker.executeUpdate("INSERT INTO TMP_CHILDS VALUES(?,0)", new Object[]{idThing}, null);
			// expand one level of children per pass until no unprocessed rows remain
			for(;;) {
				ResultSet rs = worker.executeQuery("SELECT COUNT(*) FROM TMP_CHILDS WHERE DONE = 0");
				rs.next();
				if(rs.getInt(1) == 0) {
					break;
				}
				// Children are added only through relation types 5 and 6. Ids already in the table
				// are skipped, so a cycle in those relations cannot keep producing pending rows.
				worker.executeUpdate( "INSERT INTO TMP_CHILDS "
									+ "SELECT DISTINCT IDTHINGITEM, 1 "
								    + "FROM TMP_CHILDS A INNER JOIN TBLREL_CONTAINER B ON A.ID = B.IDTHINGCONTAINER "
									+ "WHERE A.DONE = 0 AND (IDTHINGREL = 5 "
									+ " OR IDTHINGREL =6)"
									+ " AND IDTHINGITEM NOT IN (SELECT ID FROM TMP_CHILDS)" );
				// DONE marks each row as 0 pending expansion, 1 added in this pass, or 2 expanded.
				// The current wave is retired before the new one is promoted, so each level is
				// expanded once. Example: seed 10 starts at 0; the pass adds 11 and 12 as 1, sets
				// 10 to 2, and then sets 11 and 12 to 0 for the next pass.
				worker.executeUpdate("UPDATE TMP_CHILDS SET DONE = 2 WHERE DONE = 0");
				worker.executeUpdate("UPDATE TMP_CHILDS SET DONE = 0 WHERE DONE = 1");			
			}
			worker.commitTran();
		}
		catch(Exception e) {
			worker.rollbackTran();
			throwException(e);
		}
		// This runs after the commit. The join applies no relation-type filter, so containers
		// linked through any relation are listed. The result is scroll-insensitive and read-only.
		return worker.executeQuery( "SELECT DISTINCT G.IDTHINGXTYPE, G.IDTHING, G.ISVERSIONED, G.ISINACTIVE, G.ISDELETED "
							      + "FROM TBLREL_CONTAINER B "
								  + "INNER JOIN TMP_CHILDS A ON B.IDTHINGITEM = A.ID "
								  + "INNER JOIN TBLTHING G ON "
								  + "  B.IDTHINGCONTAINER = G.IDTHING "
								  + "WHERE G.IDTHING NOT IN (SELECT ID FROM TMP_CHILDS)", null, null, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
	}
}
