/*
 * Soft-deletes a thing and everything beneath it. It gathers descendants into TMP_CHILDS with the
 * same level-by-level walk used for deactivation. It then removes the container rows with
 * IDTHINGREL 5 to 8 for each collected item, and flags each collected TBLTHING row as deleted and
 * not inactive, stamping MODIFIED. executeQueryList applies both changes one id at a time.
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

public class ThingDelete extends BaseStoredProcedure implements IStoredProcedure
{

	public ThingDelete()
	{
		super();
	}

	@Override
	public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException,
					ServerBusyException, DeadlockException
	{

		Integer idThing = (Integer) args[0];
		// args must hold at least six entries: an Integer thing id at index 0 and a Number
		// modification time at index 5. Otherwise the indexing or the casts throw.
		Number dateTime = (Number) args[5];

		try
		{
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
			Set<Integer> seen = new HashSet<>();
			seen.add(idThing);
			// Each pass stores only ids not yet in seen, so a level that yields no new ids ends
			// the loop, even when containment rows form a cycle.
			do
			{
				// The third argument supplies done + 1 for the {0} token. For example, with root
				// 7, the first pass reads the rows at level 0 and stores their children at level
				// 1.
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

				done++;
				for (Integer id : range)
				{
					worker.executeUpdate("INSERT INTO TMP_CHILDS (ID, DONE) "
									+ "VALUES (?,?)", new Object[] { id, Integer.valueOf(done) }, null);
				}
			}
			while (range.size() != 0);

			executeQueryList(worker, "DELETE FROM TBLREL_CONTAINER "
							+ "WHERE IDTHINGITEM = ? AND IDTHINGREL BETWEEN 5 AND 8",
							"SELECT ID FROM TMP_CHILDS", null);
			// The last slot of {dateTime, null} is overwritten with each id, so every statement
			// sets MODIFIED to dateTime and matches IDTHING to that id.
			executeQueryList(worker,
							"UPDATE TBLTHING SET ISINACTIVE=0, ISDELETED=1, MODIFIED=? WHERE IDTHING = ?",
							"SELECT ID FROM TMP_CHILDS", new Object[] { dateTime, null });

		}
		catch (java.lang.Exception exp)
		{
			throwException(exp);
		}

		return updated;
	}

	/**
	 * Runs the update once for each id returned by the list query; the id is
	 * passed as the last parameter.
	 */
	protected void executeQueryList(ISqlWorker worker, String updateQuery, String listQuery,
					Object[] args) throws Exception
	{
		// All ids are read into a list before any update runs, so no update is issued while the
		// list result is still being read. An empty list runs nothing.
		ResultSet rs = worker.executeQuery(listQuery);
		List<Integer> ids = new ArrayList<>();
		while (rs.next())
		{
			ids.add(Integer.valueOf(rs.getInt(1)));
		}

		for (Integer id : ids)
		{
			if (args == null)
			{
				worker.executeUpdate(updateQuery, new Object[] { id }, null);
			}
			else
			{
				// The caller's array is changed in place and ends up holding the last id.
				args[args.length - 1] = id;
				worker.executeUpdate(updateQuery, args, null);
			}
		}
	}

	@Override
	public String getName()
	{
		return "spThingDelete";
	}

	@Override
	public String getPackageName()
	{
		return null;
	}
}
