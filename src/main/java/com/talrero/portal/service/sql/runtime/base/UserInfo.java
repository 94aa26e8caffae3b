/*
 * Reads one user's DN, email and page size together with the xtype and id of the user's directory
 * thing and start thing.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UserInfo extends BaseStoredProcedure implements IStoredProcedure {
    public String getName() {
        return "spUserInfo";
    }

    public String getPackageName() {
        return null;
    }

	public ResultSet executeQuery(ISqlWorker worker, Object[] objects) throws SQLException, ServerBusyException, DeadlockException {
        Integer idThingUser = (Integer) objects[0];

        // The outer joins keep the user row when IDTHINGDIR or IDTHINGSTART is null or points at
        // no thing, leaving those columns null; an unknown user id gives an empty set. Both joined
        // tables supply columns named IDTHINGXTYPE and IDTHING, so callers read them by position:
        // 4 and 5 for the directory, 6 and 7 for the start thing.
        ResultSet rs = worker.executeQuery("SELECT  DN, EMAIL, PAGESIZE"
                                            + ", DIR.IDTHINGXTYPE, DIR.IDTHING"
                                            + ", S.IDTHINGXTYPE, S.IDTHING"
                                            + " FROM TBLUSER U"
                                            + " LEFT OUTER JOIN TBLTHING DIR "
                                            + "  ON U.IDTHINGDIR = DIR.IDTHING"
                                            + " LEFT OUTER JOIN TBLTHING S"
                                            + " ON U.IDTHINGSTART = S.IDTHING"
                                            + " WHERE U.IDTHING = ?", new Object[] { idThingUser }, null);

        return rs;
	}
}
