/*
 * Collects every item reachable below one thing through container relations of type 5 or 6, level
 * by level, in the temporary table TMP_CHILDS. It then returns the TBLTHING rows of the containers
 * holding any collected id, including the containers of the start thing. Each pass reads the items
 * under the rows of the current level, keeps only ids not seen before and stores them one level
 * deeper. The walk ends on the first pass that adds nothing.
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ContainersOfChilds extends BaseStoredProcedure implements IStoredProcedure
{
	@Override
	public String getName()
	{
		return "spContainersOfChilds";
	}

	@Override
	public String getPackageName()
	{
		return null;
	}
	
	@Override
	public ResultSet executeQuery(ISqlWorker worker, Object[] inParams) throws SQLException, ServerBusyException, DeadlockException
	{
		Integer idThing = (Integer)inParams[0];
		
		// If clearing the table fails, the table is taken to be missing and is created; as a MySQL
		// temporary table it exists only for this connection.
		try
		{
			worker.executeUpdate("DELETE FROM TMP_CHILDS");
		}
		catch (Exception ex)
		{
			worker.executeUpdate("CREATE TEMPORARY TABLE TMP_CHILDS (ID INT, DONE INT)");
		}

		try
		{
			worker.executeUpdate("INSERT INTO TMP_CHILDS VALUES (?,0)",new Object[]{idThing},null);

			int done = 0;
			List ids;
			// Seeding the set with the start id keeps each id to a single row, so a cycle such as
			// A under B under A adds no rows and the loop still ends.
			Set<Integer> seen = new HashSet<>();
			seen.add(idThing);
			do
			{
				ResultSet rs1 = worker.executeQuery("SELECT DISTINCT IDTHINGITEM FROM TMP_CHILDS A INNER JOIN TBLREL_CONTAINER B ON A.ID = B.IDTHINGCONTAINER WHERE A.DONE = ? AND (B.IDTHINGREL = 5 OR B.IDTHINGREL = 6)",new Object[]{new Integer(done)},null);
				ids = new ArrayList();
				while (rs1.next())
				{
					int item = rs1.getInt(1);
					if (seen.add(item))
						ids.add(item);
				}
				done++;
				for (Iterator it1 = ids.iterator(); it1.hasNext(); )
				{
					Integer id = (Integer)it1.next();
					worker.executeUpdate("INSERT INTO TMP_CHILDS (ID, DONE) VALUES (?,?)",new Object[]{id,done},null);
				}
			}
			while (ids.size() != 0);

		}
		catch(Exception ex)
		{
			throwException(ex);
		}

		return worker.executeQuery("SELECT DISTINCT G.IDTHINGXTYPE, G.IDTHING, G.ISVERSIONED, G.ISINACTIVE, G.ISDELETED FROM TBLREL_CONTAINER B INNER JOIN TMP_CHILDS A ON B.IDTHINGITEM = A.ID INNER JOIN TBLTHING G ON " + 
			"  B.IDTHINGCONTAINER = G.IDTHING");		
	}
	
	

}
