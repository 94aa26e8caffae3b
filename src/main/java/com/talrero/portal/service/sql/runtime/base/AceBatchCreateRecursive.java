/*
 * Collects in TBLACEBATCH every thing reachable from a root through TBLREL_CONTAINER links of
 * relation 5 or 7, and lists the root as its own child to start. Each loop pass expands the rows
 * in state 0, moves them to state 1, and then moves the rows just found from state 2 to state 0.
 * The loop ends when a pass finds no rows in state 0.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

public class AceBatchCreateRecursive extends BaseStoredProcedure implements IStoredProcedure
{
	public AceBatchCreateRecursive( )
    {
    }

    public String getName()
	{
		return "spAceBatchCreateRecursive";
	}

    public String getPackageName()
    {
        return null;
    }

    public int executeUpdate(ISqlWorker sqlWorker, Object args[]) throws java.sql.SQLException, ServerBusyException,
		DeadlockException
	{
		Integer idThing = (Integer)args[0];

        sqlWorker.executeUpdate("INSERT INTO TBLACEBATCH (IDTHING, IDTHINGCHILD, STATE) VALUES (?, ?, 0)", new Object[]{ idThing, idThing },
			null);

		// Example: A contains B and C, and B contains D. The first three passes add B and C, then
		// D, then nothing, and the fourth count is 0.
		while(true) {
			ResultSet rs = sqlWorker.executeQuery("SELECT COUNT(*) FROM TBLACEBATCH WHERE IDTHING = ? AND STATE = 0", new Object[]{ idThing },
				null);
			rs.next();
			int count = rs.getInt(1);
			if(count == 0) break;
			// 0 -> interimState
			// 2 -> readyState
			// 1 -> taskDoneState
			sqlWorker.executeUpdate("INSERT INTO TBLACEBATCH (IDTHING, IDTHINGCHILD, STATE) "+
				"SELECT DISTINCT B.IDTHING, R.IDTHINGITEM, 2 "+
				"FROM TBLACEBATCH B, TBLREL_CONTAINER R "+
				"WHERE B.IDTHING = ? AND B.STATE = 0 AND B.IDTHINGCHILD = R.IDTHINGCONTAINER AND ((R.IDTHINGREL = 5) OR (R.IDTHINGREL = 7)) AND R.IDTHINGITEM NOT IN (SELECT B2.IDTHINGCHILD"+
				"                              FROM TBLACEBATCH B2"+
				"                              WHERE B2.IDTHING = ?)", new Object[]{ idThing, idThing },
				null);

			// The rows must move from 0 to 1 before the new rows move from 2 to 0; in the other
			// order the new rows would go to state 1 without ever being expanded.
			sqlWorker.executeUpdate("UPDATE TBLACEBATCH SET STATE = 1 WHERE IDTHING = ? AND STATE = 0", new Object[]{ idThing },
				null);
			sqlWorker.executeUpdate("UPDATE TBLACEBATCH SET STATE = 0 WHERE IDTHING = ? AND STATE = 2", new Object[]{ idThing },
				null);
		}

		return 1;
	}
}
