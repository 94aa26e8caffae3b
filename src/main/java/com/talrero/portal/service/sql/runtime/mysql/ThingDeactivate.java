/*
 * Marks a thing and everything beneath it inactive. It collects the thing's descendants into the
 * temporary table TMP_CHILDS, breadth first, following TBLREL_CONTAINER rows with IDTHINGREL 5 or
 * 6, and DONE holds each row's level. When the walk ends, two bulk updates flag the collected
 * items' container rows with IDTHINGREL 5 to 8 and their TBLTHING rows as inactive. The thing id
 * arrives as an Integer in args[0].
 */
package com.talrero.portal.service.sql.runtime.mysql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThingDeactivate extends BaseStoredProcedure implements IStoredProcedure
{

	public ThingDeactivate()
	{
		super();
	}

	@Override
	public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException,
					ServerBusyException, DeadlockException
	{

		Integer idThing = (Integer) args[0];

		try
		{
			// MySQL temporary tables belong to one connection, so this DELETE fails when the
			// session has not created TMP_CHILDS yet, and the catch then creates it. Any other
			// failure of the DELETE also leads to the CREATE.
			worker.executeUpdate("DELETE FROM TMP_CHILDS");
		}
		catch (Exception e)
		{
			worker.executeUpdate("CREATE TEMPORARY TABLE TMP_CHILDS (" + "ID INT, "
							+ "DONE INT)");
		}

		int updated = 0;

		try
		{
			worker.executeUpdate("INSERT INTO TMP_CHILDS VALUES (?,0)",
							new Object[] { idThing }, null);

			// collect all descendants level by level
			int done = 0;
			List<Integer> range;
			// The root is marked as seen up front, so a child row that points back to it is not
			// collected again.
			Set<Integer> seen = new HashSet<>();
			seen.add(idThing);
			// Each pass selects the children of rows marked with the current level and stores them
			// at the next level, so the loop ends when a level finds no children. Children already
			// collected are skipped, so a containment cycle also ends the loop.
			do
			{
				// The third argument holds done + 1 as text for the {0} token. For example, with
				// root 7 at level 0, the first pass reads children 8 and 9 and stores them at
				// level 1, and the second pass reads their children.
				ResultSet rs = worker.executeQuery(
								"SELECT DISTINCT IDTHINGITEM, {0} "
												+ "FROM TMP_CHILDS A INNER JOIN TBLREL_CONTAINER B "
												+ "ON A.ID = B.IDTHINGCONTAINER WHERE "
												+ "A.DONE = ? AND (B.IDTHINGREL = 5 OR B.IDTHINGREL = 6)",
								new Object[] { new Integer(done) }, new Object[] { String
												.valueOf(done + 1) });

				range = new ArrayList<>();
				while (rs.next())
				{
					int id = rs.getInt(1);
					if (seen.add(Integer.valueOf(id)))
					{
						range.add(Integer.valueOf(id));
					}
				}

				// done is raised before the inserts, so new ids land at the level the next pass
				// reads.
				done++;
				for (Integer id : range)
				{
					worker.executeUpdate("INSERT INTO TMP_CHILDS (ID, DONE) "
									+ "VALUES (?,?)", new Object[] { id, Integer.valueOf(done) }, null);
				}
			}
			while (range.size() != 0);
			//@formatter:off
			worker.executeUpdate(	"UPDATE TBLREL_CONTAINER " +  
									" SET ISINACTIVEITEM = 1 " +
									"WHERE IDTHINGITEM IN (SELECT ID FROM TMP_CHILDS) " +
									"AND IDTHINGREL BETWEEN 5 AND 8");
			//@formatter:on
			worker.executeUpdate("UPDATE TBLTHING SET ISINACTIVE = 1 "
							+ "WHERE IDTHING IN (SELECT ID FROM TMP_CHILDS)");

		}
		catch (java.lang.Exception exp)
		{
			throwException(exp);
		}

		return updated;
	}

	@Override
	public String getName()
	{
		return "spThingDeactivate";
	}

	@Override
	public String getPackageName()
	{
		return null;
	}
}
