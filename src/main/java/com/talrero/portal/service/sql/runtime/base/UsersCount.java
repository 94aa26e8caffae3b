/*
 * Counts users and returns the count as the only element of an Object array. With a list of
 * directory names, it counts only users whose DN lies under one of those directories. Otherwise it
 * counts every row in TBLUSER.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UsersCount extends BaseStoredProcedure implements IStoredProcedure
{
    private static final String SQL_ALL_USERS = "SELECT COUNT(*) as COUNT FROM TBLUSER"; 
			
    public String getName()
    {
        return "spUsersCount";
    }

    public String getPackageName()
    {
        return null;
    }

	@SuppressWarnings("unchecked")
	public Object[] executeQuery(ISqlWorker worker, Object[] objects, int[] outTypes) throws SQLException, ServerBusyException, DeadlockException
	{
        // A missing first argument, a null list and an empty list all fall through to the
        // unfiltered count.
        if (objects.length > 0)
        {
            List<String> dirNames = (List<String>) objects[0];
            if ((dirNames != null) && (!dirNames.isEmpty()))
            {
                String sqlBase = "SELECT COUNT(*) as COUNT FROM TBLUSER WHERE";
                List<Object> params = new ArrayList<Object>();
                // Builds one LIKE clause per name, joined by OR; for example, names ["a", "b"]
                // give "WHERE DN LIKE ? OR DN LIKE ?" with parameters "/directory/a/%" and
                // "/directory/b/%".
                for (int i = 0; i < dirNames.size(); i++)
                {
                    sqlBase += " DN LIKE ?";
                    if (dirNames.size() > (i + 1))
                    {
                        sqlBase += " OR";
                    }
                    params.add("/directory/" + dirNames.get(i) + "/%");
                }

                ResultSet rs = worker.executeQuery(sqlBase, params.toArray(new Object[params.size()]), null);
                // COUNT(*) always yields exactly one row, so next() is called without checking its
                // result.
                rs.next();
                return new Object[] { rs.getInt(1) };
            }
        }
        ResultSet rs = worker.executeQuery(SQL_ALL_USERS);
        rs.next();
        return new Object[] { rs.getInt(1) };
	}
}
