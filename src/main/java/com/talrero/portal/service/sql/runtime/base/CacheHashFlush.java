/*
 * Deletes every cache-hash row of the cache type given in args[0] and returns the row count the
 * worker reports for the delete.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class CacheHashFlush extends BaseStoredProcedure implements IStoredProcedure {
    public String getName() {
        return "spCacheHashFlush";
    }

    public String getPackageName() {
        return null;
    }

    /**
     * Only TBLCACHEHASH is changed; TBLCACHEDEP rows are left as they are.
     */
    public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
        Integer idCacheType = (Integer) args[0];
        return worker.executeUpdate("DELETE FROM TBLCACHEHASH WHERE IDCACHETYPE = ?", new Object[] { idCacheType }, null);
    }
}
