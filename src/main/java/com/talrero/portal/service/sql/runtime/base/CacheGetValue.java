/*
 * Returns the DATA column of the cache-hash rows whose IDCACHE equals the Integer in args[0], as a
 * ResultSet the caller must advance and read.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CacheGetValue extends BaseStoredProcedure implements IStoredProcedure {
    public String getName() {
        return "spCacheGetValue";
    }

    public String getPackageName() {
        return null;
    }

    /**
     * Nothing is read here, so an unknown id gives an empty ResultSet rather than an error.
     */
    public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
        Integer idCache = (Integer) args[0];
        return worker.executeQuery("SELECT DATA FROM TBLCACHEHASH WHERE IDCACHE=?", new Object[] { idCache }, null);
    }
}
