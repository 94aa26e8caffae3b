/*
 * Lists users as full VWTHING rows ordered by user id, optionally limited to DNs that start with a
 * given prefix.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UsersList extends BaseStoredProcedure implements IStoredProcedure
{
    public String getName()
    {
        return "spUsersList";
    }

    public String getPackageName()
    {
        return null;
    }

	public ResultSet executeQuery(ISqlWorker worker, Object[] objects) throws SQLException, ServerBusyException, DeadlockException
	{
	    String directory = (String) objects[0];

	    // A null directory means no filter, and every user is returned.
	    if (directory == null)
	        return worker.executeQuery("SELECT T.* FROM TBLUSER U INNER JOIN VWTHING T ON U.IDTHING=T.IDTHING ORDER BY U.IDTHING");
	    
        // The parameter is joined with '%' in SQL and matched as a DN prefix; for example,
        // "/directory/x/" matches every DN that begins with that text.
        return worker.executeQuery("SELECT T.* FROM TBLUSER U INNER JOIN VWTHING T ON U.IDTHING=T.IDTHING WHERE DN LIKE ? || '%' ORDER BY U.IDTHING", new Object[] { directory }, null);
	}
}
