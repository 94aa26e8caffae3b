/*
 * Checks whether the stored task still has the given version by counting T_TASK rows that match
 * both the TASK_ID and the VERSION_NUMBER.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskIsUpToDate extends BaseStoredProcedure {
    /** Gets the name of the procedure. */
    public String getName() { return "spTaskIsUpToDate"; }
    /** Gets the name of the package. */
    public String getPackageName() { return null; }
    /** Runs the procedure. */
    public Object[] executeQuery(ISqlWorker worker, Object[] args,
                                int[] types) throws SQLException,
            ServerBusyException, DeadlockException {

        ResultSet rs = worker.executeQuery("SELECT COUNT(*) FROM T_TASK WHERE TASK_ID = ? AND VERSION_NUMBER = ?", args, null);
        // COUNT(*) always yields one row, so the result of next() is not checked. args must be
        // task id then version, and the Boolean is true only for a count of exactly one.
        rs.next();

        return new Object[] { new Boolean(rs.getInt(1) == 1) };
    }
}
