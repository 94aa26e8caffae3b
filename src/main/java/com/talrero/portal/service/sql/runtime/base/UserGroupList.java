/*
 * Lists the DNs of the groups a user belongs to by joining the user's TBLREL_USER_GROUP links to
 * TBLGROUP, sorted by DN.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UserGroupList extends BaseStoredProcedure implements IStoredProcedure
{
    @Override
    public String getName()
    {
        return "spUserGroupList";
    }

    @Override
    public String getPackageName()
    {
        return null;
    }

	@Override
    public ResultSet executeQuery(ISqlWorker worker, Object[] objects)
			throws SQLException, ServerBusyException, DeadlockException {

        Integer idThingUser = (Integer) objects[0];

        // The result set is returned unread and unclosed, so reading and closing it falls to the
        // caller; a user with no groups yields an empty set.
        ResultSet rs = worker
                .executeQuery(
                        "SELECT G.DN FROM TBLREL_USER_GROUP U INNER JOIN TBLGROUP G ON U.IDTHINGGROUP = G.IDTHING WHERE U.IDTHINGUSER = ? ORDER BY G.DN",
                        new Object[] { idThingUser }, null);

        return rs;
	}
}
