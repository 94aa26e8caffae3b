/*
 * Oracle procedure that lists the URLs of the non-imported external pages reachable from a
 * category, walking down through nested categories. It fills TMP_ITEMS level by level inside a
 * transaction and then queries TBLCONTENT for the collected external pages.
 */
package com.talrero.portal.service.sql.runtime.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ContentDesc extends BaseStoredProcedure implements IStoredProcedure {
	public ContentDesc() {
	}

	public String getName() {
		return "spContentDesc";
	}

	public String getPackageName() {
		return null;
	}

	/**
	 * args[0] is the root thing, which is treated as a category. The result set has the columns
	 * URL and INSOURL.
	 */
	public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
		// in variables
		Integer idThing = (Integer) args[0];

		// thing types
		final int CATEGORY      = 2;
		final int PAGE_EXTERNAL = 4;

		// The clear runs before the transaction starts, so it is not undone by the rollback below.
		worker.executeUpdate("DELETE TMP_ITEMS");

		worker.beginTran();
		
		try {
			// The root is stored with type 2, the category value, so the first pass expands it.
			// DONE = 0 marks the rows to expand now.
			worker.executeUpdate("INSERT INTO TMP_ITEMS VALUES (?,2,0)", new Object[] {idThing}, null);

			// DONE marks the state of a row: 0 is to be expanded, 1 is just found, and 2 is
			// finished. A pass expands the 0 rows, stores their children as 1, retires the 0 rows
			// to 2, and then promotes the 1 rows to 0. The loop ends when a pass leaves no 0 rows.
			for (;;) {
				ResultSet rs = worker.executeQuery("SELECT COUNT(*) FROM TMP_ITEMS WHERE DONE = 0");
				rs.next();
				if (rs.getInt(1) == 0) break;

				// Only rows of category type are expanded, and only their children of type
				// category or external page are kept. Children of any other type are neither
				// stored nor walked.
				worker.executeUpdate(
						"INSERT INTO TMP_ITEMS " +
						"SELECT R.IDTHINGITEM, G.IDTYPE, 1 " +
						"FROM " +
						"TBLREL_CONTAINER  R INNER JOIN TMP_ITEMS T " +
						"ON R.IDTHINGCONTAINER=T.ID INNER JOIN TBLTHING   G " +
						"ON R.IDTHINGITEM=G.IDTHING " +
						"WHERE T.DONE = 0 AND T.TYPE = "+CATEGORY + " AND (G.IDTYPE = " +PAGE_EXTERNAL+ " OR G.IDTYPE = "+CATEGORY+")");
		
				worker.executeUpdate("UPDATE TMP_ITEMS SET DONE = 2 WHERE DONE = 0");
				worker.executeUpdate("UPDATE TMP_ITEMS SET DONE = 0 WHERE DONE = 1");
			}

			worker.commitTran();
		} catch (Exception e) {
			worker.rollbackTran();
			throwException(e);
		}

		// DISTINCT collapses pages reached through several categories. Pages with ISIMPORTED other
		// than 0 are left out.
		return worker.executeQuery("SELECT DISTINCT C.URL, C.INSOURL FROM TBLCONTENT C, " + " TMP_ITEMS T WHERE T.TYPE = " + PAGE_EXTERNAL + " AND C.IDTHING = T.ID AND C.ISIMPORTED = 0");
	}
}
