/*
 * Deletes every TBLCACHEDEP dependency row of the cache entry whose id is args[0] and returns how
 * many were removed, which is 0 when the entry had none.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class CacheClearDep extends BaseStoredProcedure implements IStoredProcedure
{
    public String getName() {        return "spCacheClearDep"; }

    public String getPackageName(){return null;}

    public int executeUpdate(ISqlWorker worker, Object[] args)
        throws SQLException, ServerBusyException, DeadlockException {
        Integer idCache = (Integer)args[0];
        return worker.executeUpdate("DELETE FROM TBLCACHEDEP WHERE IDCACHE=?",
            new Object[]{idCache},null);
    }
}
