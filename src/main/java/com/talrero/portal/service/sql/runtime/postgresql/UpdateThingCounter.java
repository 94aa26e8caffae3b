/*
 * Restarts the sequence SEQ_IDTHING just past the highest IDTHING in TBLTHING and returns the
 * update count, or -1 when the query yields no row.
 */
package com.talrero.portal.service.sql.runtime.postgresql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UpdateThingCounter extends BaseStoredProcedure implements
        IStoredProcedure {

    public String getName() {
        return "spUpdateThingCounter";
    }

    public String getPackageName() {
        return null;
    }

    public int executeUpdate(ISqlWorker worker, Object[] parameters) throws SQLException, ServerBusyException, DeadlockException {
        int result = -1;
        ResultSet rs = worker.executeQuery("SELECT MAX(IDTHING) FROM TBLTHING");
        if (rs.next()) {
            // For a highest id of 41 the sequence restarts at 42; on an empty table MAX is NULL,
            // getInt reads it as 0, and the restart value is 1.
            int maxThingID = rs.getInt(1) + 1;
            result = worker.executeUpdate("ALTER SEQUENCE SEQ_IDTHING RESTART ?", new Object[] {Integer.valueOf(maxThingID)}, null);
        }
        return result;
    }
}
