/*
 * Looks up one TBLCACHEHASH entry by primary key, second key, key A, key B and key name,
 * considering only rows whose DATA is not null. The first match's columns are converted with the
 * caller's type codes through getRecord.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CacheGetInfo extends BaseStoredProcedure implements IStoredProcedure
{
    public String getName() {        return "spCacheGetInfo"; }

    public String getPackageName(){return null;}

    /**
     * Returns last modified, expiration, validity and cache id of a cache entry;
     * if none is found, null, null, false and 0.
     */
    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] ret_types)
        throws SQLException, ServerBusyException, DeadlockException {
        // Argument order is primary key, second key, key A, key B, key name. SECONDKEY is bound
        // fourth in the query, after KEYA and KEYB, even though it is read second.
        Integer primaryKey = (Integer) args[0];
        Integer secondKey = (Integer) args[1];
        Integer keyA = (Integer) args[2];
        Integer keyB = (Integer) args[3];
        String keyName = (String) args[4];

        // the last parameter lets a null key name match entries without a key name
        ResultSet rs = worker.executeQuery(
            "SELECT LASTMODIFIED, EXPIRATION, ISVALID, IDCACHE " +
            "FROM TBLCACHEHASH " +
            " WHERE PRIMARYKEY = ? AND " +
            "       KEYA       = ? AND " +
            "       KEYB       = ? AND " +
            "       DATA       IS NOT NULL AND " +
            "       SECONDKEY  = ? AND " +
            "       ((KEYNAME  = ?) OR (? = 1 AND KEYNAME IS NULL))",
            new Object[]{
                primaryKey,
                keyA,
                keyB,
                secondKey,
                keyName,
                new Boolean(keyName == null)
            },
            null
        );

        // Only the first matching row is read. ret_types should give four type codes for
        // LASTMODIFIED, EXPIRATION, ISVALID and IDCACHE, because a shorter array returns fewer
        // columns than the not-found array.
        if (rs.next()) {
            return getRecord(worker,rs,ret_types);
        } else {
            return new Object[] { null, null, Boolean.FALSE, new Integer(0) };
        }
    }

}
