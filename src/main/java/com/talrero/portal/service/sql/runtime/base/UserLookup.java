/*
 * Maps a DN to a user thing id and returns it as the only element of an Object array.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UserLookup extends BaseStoredProcedure implements IStoredProcedure {
    public String getName() {
        return "spUserLookup";
    }

    public String getPackageName() {
        return null;
    }

	public Object[] executeQuery(ISqlWorker worker, Object[] objects, int[] outTypes)
			throws SQLException, ServerBusyException, DeadlockException {

        String dn = (String) objects[0];

        // 0 is the not-found answer, so a DN with no TBLUSER row yields {0} rather than an
        // exception; outTypes is not consulted.
        Integer userID = new Integer(0);
        ResultSet rs = worker.executeQuery("SELECT IDTHING FROM TBLUSER WHERE DN = ?", new Object[] { dn }, null);

        // If several rows share the DN, only the first one is read.
        if (rs.next())
            userID = new Integer(rs.getInt(1));

        return new Object[] { userID };
	}
}
