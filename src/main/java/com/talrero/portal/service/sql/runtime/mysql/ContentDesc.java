/*
 * Walks down from one thing through TBLREL_CONTAINER, level by level, in the temporary table
 * TMP_CONTENT_CHILDS, and returns URL and INSOURL of the TBLCONTENT rows found whose ISIMPORTED is
 * 0. Each stored row keeps the child's IDTYPE. Only rows of type 2 are expanded further, while
 * rows of type 4 are leaves collected for the final query. Each pass reads the children of IDTYPE
 * 2 or 4 under the current level and stores them one level deeper, and the walk stops when a pass
 * finds none.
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
import java.util.List;

public class ContentDesc extends BaseStoredProcedure implements IStoredProcedure
{
	@Override
	public String getName()
	{
		return "spContentDesc";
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
		
		try
		{
			worker.executeUpdate("DELETE FROM TMP_CONTENT_CHILDS");
		}
		catch (Exception ex)
		{
			worker.executeUpdate("CREATE TEMPORARY TABLE TMP_CONTENT_CHILDS (ID INT, TYPE INT, DONE INT)");
		}

		try
		{
			// The start thing is seeded as type 2 at level 0, so the first pass expands it
			// whatever its real type.
			worker.executeUpdate("INSERT INTO TMP_CONTENT_CHILDS VALUES (?,2,0)", new Object[]{idThing}, null);
			int done = 0;
			List ids;
			do {
				ResultSet rs = worker.executeQuery(
							"SELECT R.IDTHINGITEM, G.IDTYPE FROM TBLREL_CONTAINER  R " +
							"INNER JOIN TMP_CONTENT_CHILDS T ON R.IDTHINGCONTAINER=T.ID " + 
							"INNER JOIN TBLTHING   G ON R.IDTHINGITEM=G.IDTHING " +
							"WHERE T.DONE = ? AND T.TYPE = 2 AND (G.IDTYPE = 4 OR G.IDTYPE = 2)", new Object[]{new Integer(done)},null);
				ids = new ArrayList();
				List types = new ArrayList();
				while (rs.next())
				{
					ids.add(new Integer(rs.getInt(1)));
					types.add(new Integer(rs.getInt(2)));
				}
				// The level is raised before inserting, so children found under level 0 are stored
				// at level 1 and are read on the next pass.
				done++;
				for (int i = 0; i < ids.size();i++)
				{
					int id = ((Integer)ids.get(i)).intValue();
					int type = ((Integer)types.get(i)).intValue();
					worker.executeUpdate(
							"INSERT INTO TMP_CONTENT_CHILDS (ID, TYPE, DONE) VALUES (?,?,?)", 
							new Object[]{new Integer(id),new Integer(type), new Integer(done)}, null);
				}
			} while (ids.size() != 0);
		} 
		catch(Exception ex)
		{
			throwException(ex);
		}
		return worker.executeQuery("SELECT DISTINCT C.URL, C.INSOURL FROM TBLCONTENT C,  TMP_CONTENT_CHILDS T WHERE T.TYPE = 4 AND C.IDTHING = T.ID AND C.ISIMPORTED = 0");
	}
	

}
