/*
 * Lists the thing xtype, id and versioned, inactive and deleted flags of users, ordered by thing
 * id, restricted to one directory thing when a positive directory id is given.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UsersListByID extends BaseStoredProcedure implements IStoredProcedure {
    @Override
    public String getName() {
        return "spUsersListByID";
    }

    @Override
    public String getPackageName() {
        return null;
    }

	@Override
    public ResultSet executeQuery(ISqlWorker worker, Object[] objects)
			throws SQLException, ServerBusyException, DeadlockException {
        Integer directoryID = (Integer) objects[0];

        // Null, 0 and negative ids all mean no filter, so every user is returned; an id of 5
        // returns only users whose IDTHINGDIR is 5.
        if (directoryID != null && directoryID.intValue() > 0)
        {
            // Both branches select the same five columns in the same order, so callers read either
            // result the same way.
            return worker.executeQuery(" SELECT T.IDTHINGXTYPE, T.IDTHING, T.ISVERSIONED, T.ISINACTIVE, T.ISDELETED"
                                        + " FROM TBLUSER U"
                                        + " INNER JOIN TBLTHING T ON U.IDTHING=T.IDTHING"
                                        + " WHERE IDTHINGDIR = ? ORDER BY T.IDTHING", new Object[] { directoryID }, null);
        }
        else
        {
            return worker.executeQuery("SELECT T.IDTHINGXTYPE, T.IDTHING, T.ISVERSIONED, T.ISINACTIVE, T.ISDELETED FROM TBLUSER U INNER JOIN TBLTHING T ON U.IDTHING=T.IDTHING ORDER BY T.IDTHING");
        }
	}
}
