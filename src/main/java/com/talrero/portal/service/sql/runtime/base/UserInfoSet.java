/*
 * Stores a user's directory thing, start thing and page size with one update of that user's
 * TBLUSER row.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class UserInfoSet extends BaseStoredProcedure implements IStoredProcedure {
    public String getName() {
		return "spUserInfoSet";
	}

	public String getPackageName() {
		return null;
	}

	public int executeUpdate(ISqlWorker worker, Object[] objects)
			throws SQLException, ServerBusyException, DeadlockException {

        Integer idThingUser = (Integer) objects[0];
        Integer idThingDir = (Integer) objects[1];
        Integer idThingStart = (Integer) objects[2];
        Integer pageSize = (Integer) objects[3];

        // A 0 id is written as NULL, the same as null itself; for example (7, 0, 12, 20) sets
        // IDTHINGDIR to NULL and IDTHINGSTART to 12 for user 7.
        if (idThingDir != null && idThingDir.intValue() == 0)
            idThingDir = null;

        if (idThingStart != null && idThingStart.intValue() == 0)
            idThingStart = null;

        // pageSize is written as given, null included; the updated row count is returned, which is
        // 0 for an unknown user.
        return worker.executeUpdate("UPDATE TBLUSER SET IDTHINGDIR = ?, IDTHINGSTART = ?, PAGESIZE = ? WHERE IDTHING = ?", new Object[] { idThingDir, idThingStart, pageSize, idThingUser }, null);
    }
}
