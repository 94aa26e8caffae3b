/*
 * Returns the open ResultSet of valid TBLCACHEHASH entries of cache type 2 with columns KEYB,
 * SECONDKEY, KEYNAME, IDCACHE and DATA in that order. The args array is ignored, and reading and
 * closing the set is left to the caller. Only the two-argument executeQuery form is implemented.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CacheAliasLoad extends BaseStoredProcedure implements IStoredProcedure
{
    public String getName() {        return "spCacheAliasLoad"; }

    public String getPackageName(){return null;}

    /**
     * Loads the valid alias cache entries (cache type 2)
     */    
    public ResultSet executeQuery(ISqlWorker worker, Object[] args)
        throws SQLException, ServerBusyException, DeadlockException {
        return worker.executeQuery("SELECT KEYB, SECONDKEY, KEYNAME, IDCACHE,DATA " +
            "FROM TBLCACHEHASH " +
            "WHERE IDCACHETYPE=2 AND ISVALID=1");
    }
}
