package com.talrero.portal.service.sql.runtime.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ContainersOfChilds extends BaseStoredProcedure implements IStoredProcedure {
	public ContainersOfChilds() {
	}

	public String getName() {
		return "spContainersOfChilds";
	}

	public String getPackageName() {
		return null;
	}

	/**
	 * Collects the thing and all of its descendants through relations 5 and 6 in TMP_CHILD. Then
	 * returns the containers of those items that are not themselves in the set.
	 */
	public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
		// in variables
		Integer idThing = (Integer) args[0];

		// Clears rows left over from an earlier call before the walk starts.
		worker.executeUpdate("DELETE TMP_CHILD");

		worker.beginTran();
		
		try {
			worker.executeUpdate("INSERT INTO TMP_CHILD VALUES (?,0)", new Object[] {idThing}, null);

			// DONE = 0 marks the frontier, 1 marks rows just found, and 2 marks rows already
			// expanded. The two updates move 0 to 2 before 1 to 0, so the new rows become the next
			// frontier. The loop stops once a pass adds nothing.
			for (;;) {
				ResultSet rs = worker.executeQuery("SELECT COUNT(*) FROM TMP_CHILD WHERE DONE = 0");
				rs.next();
				if (rs.getInt(1) == 0) break;

				worker.executeUpdate(
						"INSERT INTO TMP_CHILD " +
						"SELECT DISTINCT IDTHINGITEM, 1 " + //<-- TODO: it is possible to add this to the next column in the table
															//(not 1 to it (DONE field), but what is now our container,
															//idThingCategory or idThingContainer)
						"FROM TMP_CHILD A INNER JOIN TBLREL_CONTAINER B ON A.ID = B.IDTHINGCONTAINER " +
						"WHERE A.DONE = 0 AND (IDTHINGREL = 5  OR IDTHINGREL =6) " +
						"AND IDTHINGITEM NOT IN (SELECT ID FROM TMP_CHILD)");
		
				worker.executeUpdate("UPDATE TMP_CHILD SET DONE = 2 WHERE DONE = 0");
				worker.executeUpdate("UPDATE TMP_CHILD SET DONE = 0 WHERE DONE = 1");
			}

			worker.commitTran();
		} catch (Exception e) {
			worker.rollbackTran();
			throwException(e);
		}

		return worker.executeQuery(
			"SELECT DISTINCT G.IDTHINGXTYPE, G.IDTHING, G.ISVERSIONED, G.ISINACTIVE, G.ISDELETED " + //<-- TODO: it is possible to add this last three columns to 
																									  //table TBlThing to avoid this new query
			"FROM TBLREL_CONTAINER B " + 
			"INNER JOIN TMP_CHILD A " +
			"ON B.IDTHINGITEM = A.ID " +
			"INNER JOIN TBLTHING G " +
			"ON   B.IDTHINGCONTAINER = G.IDTHING " +
			"WHERE G.IDTHING NOT IN " +
			"(SELECT ID FROM TMP_CHILD)");
	}
}
