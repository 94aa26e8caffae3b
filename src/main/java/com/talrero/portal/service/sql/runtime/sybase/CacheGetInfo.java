/*
 * Looks up one cache entry in TBLCACHEHASH by four integer keys and an optional key name, and
 * returns that entry's record as an array.
 */
package com.talrero.portal.service.sql.runtime.sybase;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CacheGetInfo extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spCacheGetInfo";
    }

    public String getPackageName() {
        return null;
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] parameters, int[] types) throws SQLException, ServerBusyException, DeadlockException {
        Integer primaryKey = (Integer)parameters[0];
        Integer secondKey = (Integer)parameters[1];
        Integer keyA = (Integer)parameters[2];
        Integer keyB = (Integer)parameters[3];
        String keyName = (String)parameters[4];
        // Bind order follows the SQL, not the parameter array: parameters[2], [3] and [1] fill
        // KEYA, KEYB and SECONDKEY. The trailing flag is true when keyName is null, so the second
        // branch can match rows whose KEYNAME is NULL.
        ResultSet rsRes = worker.executeQuery(
                "SELECT LASTMODIFIED, EXPIRATION, ISVALID, IDCACHE FROM TBLCACHEHASH " +
                " WHERE PRIMARYKEY = ? AND " +
                "       KEYA       = ? AND " +
                "       KEYB       = ? AND " +
                "       SECONDKEY  = ? AND " + 
                "       ((KEYNAME  = ?) OR (? = 1 AND KEYNAME IS NULL))",
                 new Object[] {primaryKey, keyA, keyB, secondKey, keyName, new Boolean(keyName == null)}, null
        );
        if (rsRes.next()) {
            return getRecord(worker, rsRes, types);
        } else {
            // With no match a default record is returned: both timestamps null, not valid, cache
            // id 0.
            return new Object[] {null, null, Boolean.FALSE, new Integer(0)};
        }
    }    
}
