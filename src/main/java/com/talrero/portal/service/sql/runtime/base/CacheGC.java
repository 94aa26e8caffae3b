/*
 * Garbage-collects TBLCACHEHASH with one DELETE and returns the number of rows removed.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class CacheGC extends BaseStoredProcedure implements IStoredProcedure
{
    public String getName() {        return "spCacheGC"; }

    public String getPackageName(){return null;}

    /**
     * Removes invalid cache entries and those expired before the given date
     */
    public int executeUpdate(ISqlWorker worker, Object[] args)
        throws SQLException, ServerBusyException, DeadlockException {
        // cleanDate may be any Number. Rows with EXPIRATION of 0 or less are removed only when
        // ISVALID is 0. With cleanDate 1000, a valid row expiring at 999 goes, while rows at 0 or
        // 1000 stay.
        Number cleanDate = (Number)args[0];
        return worker.executeUpdate("DELETE FROM TBLCACHEHASH " +
            "WHERE ISVALID=0 OR (EXPIRATION > 0 AND EXPIRATION < ?)",
            new Object[] { cleanDate }, null);
    }
}
