/*
 * Counts the cache-hash rows of the cache type given in args[1] and reports that count as the
 * first of seven Integers, with the other six slots always -1.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CacheGetStats extends BaseStoredProcedure implements IStoredProcedure {
    public String getName() {
        return "spCacheGetStats";
    }

    public String getPackageName() {
        return null;
    }

    /**
     * COUNT(*) yields one row, so the single rs.next() positions on it before getInt(1); for a
     * type with 120 rows the result is {120, -1, -1, -1, -1, -1, -1}.
     */
    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types) throws SQLException, ServerBusyException, DeadlockException {
        Integer idCacheType = (Integer) args[1];
        ResultSet rs = worker.executeQuery("SELECT COUNT(*) FROM TBLCACHEHASH WHERE IDCACHETYPE = ?", new Object[] { idCacheType }, null);
        rs.next();
        Integer size = new Integer(rs.getInt(1));
        return new Object[] { size, new Integer(-1), new Integer(-1), new Integer(-1), new Integer(-1), new Integer(-1), new Integer(-1) };
    }
}
