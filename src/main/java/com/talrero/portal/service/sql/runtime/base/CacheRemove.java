/*
 * Deletes the TBLCACHEHASH rows of one cache type whose keys match the given ones, treating a null
 * key as matching any value, and returns the worker's update count.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class CacheRemove extends BaseStoredProcedure implements IStoredProcedure {

    @Override
    public String getName() {
        return "spCacheRemove";
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public int executeUpdate(final ISqlWorker worker, final Object[] args) throws SQLException, ServerBusyException,
            DeadlockException {
        Integer primaryKey = (Integer) args[0];
        Integer secondKey = (Integer) args[1];
        Integer keyA = (Integer) args[2];
        Integer keyB = (Integer) args[3];
        String keyName = (String) args[4];
        Integer idCacheType = (Integer) args[5];

        // Each optional key is sent with a flag that is 1 when it is null, which makes its
        // condition true for every row. Example: type 2, primaryKey 5 and all other keys null
        // delete every type 2 row with PRIMARYKEY 5, whatever its other keys. With every key null,
        // all rows of that type are deleted.
        return (worker.executeUpdate("DELETE FROM TBLCACHEHASH WHERE IDCACHETYPE  =" +
                " ? AND ( KEYA       = ? OR   ? = 1 ) AND ( KEYB       = ? OR   ? = 1 ) AND" +
                " ( KEYNAME    = ? OR   ? = 1 ) AND ( PRIMARYKEY = ? OR   ? = 1 ) AND (" +
                " SECONDKEY  = ? OR   ? = 1 )", new Object[] { idCacheType, keyA,
                new Boolean(keyA == null), keyB, new Boolean(keyB == null), keyName,
                new Boolean(keyName == null), primaryKey, new Boolean(primaryKey == null), secondKey,
                new Boolean(secondKey == null) }, null));
    }
}
