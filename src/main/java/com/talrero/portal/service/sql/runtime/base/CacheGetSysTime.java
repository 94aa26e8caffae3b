/*
 * Reads the database's current time by evaluating the runtime's SQL timestamp function against the
 * TBLTHING row with IDTHING 1, the same function CacheInval, CacheInvalDep and CacheHandleDep
 * write into LASTMODIFIEDSQL.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CacheGetSysTime extends BaseStoredProcedure implements IStoredProcedure {
    public String getName() {
        return "spCacheGetSysTime";
    }

    public String getPackageName() {
        return null;
    }

    /**
     * The query has a row only if that TBLTHING row exists; the positioned row and the caller's
     * types go to the inherited getRecord.
     */
    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types) throws SQLException, ServerBusyException, DeadlockException {
        ResultSet rs = worker.executeQuery("SELECT "+getDatabaseRuntime().getSqlTimestampFunction() + " FROM TBLTHING WHERE IDTHING = 1");
        rs.next();
        return getRecord(worker, rs, types);
    }
}
