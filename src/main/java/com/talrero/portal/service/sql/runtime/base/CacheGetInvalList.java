/*
 * Lists every cache-hash row whose LASTMODIFIEDSQL is later than the Timestamp in args[0],
 * returning the key columns, validity, expiration, LASTMODIFIED and cache type as an open
 * ResultSet.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class CacheGetInvalList extends BaseStoredProcedure implements IStoredProcedure {
    public String getName() {
        return "spCacheGetInvalList";
    }

    public String getPackageName() {
        return null;
    }

    /**
     * The test is strictly greater, so a row stamped exactly at the given time is left out;
     * args[0] must be a Timestamp or the cast throws.
     */
    public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
        Timestamp dateTime = (Timestamp) args[0];
        return worker.executeQuery("SELECT PRIMARYKEY, SECONDKEY, KEYA, KEYB, KEYNAME, ISVALID, EXPIRATION, LASTMODIFIED, IDCACHETYPE FROM TBLCACHEHASH WHERE (LASTMODIFIEDSQL > ?)", new Object[] { dateTime }, null);
    }
}
