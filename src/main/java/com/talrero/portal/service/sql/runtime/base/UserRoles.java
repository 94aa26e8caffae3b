/*
 * Returns the xtype and thing id of every role a user holds, ordered by thing id, by joining
 * TBLREL_USER_ROLE to TBLTHING.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UserRoles extends BaseStoredProcedure implements IStoredProcedure {
    @Override
    public String getName() {
        // This name differs from the one used by UserGroups, so a lookup by name tells the two
        // classes apart.
        return "spUserRoles";
    }

    @Override
    public String getPackageName() {
        return null;
    }

	@Override
    public ResultSet executeQuery(ISqlWorker worker, Object[] objects)
			throws SQLException, ServerBusyException, DeadlockException {

        Integer idThingUser = (Integer) objects[0];

        // Unlike UserGroups, this selects only the two identity columns, without the versioned,
        // inactive and deleted flags, and it sorts its rows; the result set stays open for the
        // caller.
        ResultSet rs = worker
                .executeQuery(
                        "SELECT V.IDTHINGXTYPE, V.IDTHING"
                                + " FROM  TBLREL_USER_ROLE R"
                                + " INNER JOIN TBLTHING V"
                                + " ON R.IDTHINGROLE=V.IDTHING" + " WHERE IDTHINGUSER = ?"
                                + " ORDER BY IDTHING", new Object[] { idThingUser }, null);

        return rs;
	}
}
