/*
 * Inserts or refreshes one TBLCACHEHASH row and returns its IDCACHE. The row is identified by
 * primary key, second key, key A, key B, key name and cache type. executeQuery first looks the row
 * up. A hit has its LASTMODIFIED, LASTMODIFIEDSQL, EXPIRATION and ISVALID columns updated. A miss
 * inserts a new row through getInsertSQL and reads back the generated identity.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CachePutUpdate extends BaseStoredProcedure implements IStoredProcedure {

    @Override
    public String getName() {
        return "spCachePutUpdate";
    }

    @Override
    public String getPackageName() {
        return null;
    }

    /**
     * LASTMODIFIEDSQL is filled by the database's own timestamp function, spliced into the text,
     * so only eight placeholders remain. ISVALID is not among the inserted columns.
     */
    protected String getInsertSQL() {
        return "INSERT INTO TBLCACHEHASH (PRIMARYKEY, SECONDKEY, KEYA, KEYB, KEYNAME, "
                + "LASTMODIFIED, LASTMODIFIEDSQL, EXPIRATION, IDCACHETYPE) VALUES (?,?,?,?,?,?,"
                + getDatabaseRuntime().getSqlTimestampFunction() + ",?,?)";
    }

    @Override
    public Object[] executeQuery(final ISqlWorker worker, final Object[] args, final int[] types) throws SQLException,
            ServerBusyException, DeadlockException {

        Integer primaryKey = (Integer) args[0];
        Integer secondKey = (Integer) args[1];
        Integer keyA = (Integer) args[2];
        Integer keyB = (Integer) args[3];
        String keyName = (String) args[4];
        Number dateTime = (Number) args[5];
        Number expireDate = (Number) args[6];
        Boolean valid = (Boolean) args[7];
        Integer idCacheType = (Integer) args[8];

        Integer idCache = new Integer(0);

        // Plain = never matches NULL in SQL, so each nullable key is paired with a flag that is 1
        // when the Java value is null, letting a null key match a NULL column. PRIMARYKEY and KEYA
        // have no such flag, so a null for either finds no row and leads to an insert.
        String sql = "SELECT IDCACHE FROM "
                + "  TBLCACHEHASH WHERE PRIMARYKEY = ? AND KEYA = ? AND "
                + " ((SECONDKEY = ?) OR (? = 1 AND SECONDKEY IS NULL)) AND "
                + " ((KEYB      = ?) OR (? = 1 AND KEYB IS NULL))      AND "
                + "((KEYNAME   = ?) OR (? = 1 AND KEYNAME IS NULL)) AND IDCACHETYPE = ?";

        Object[] params = new Object[] { primaryKey, keyA, secondKey, new Boolean(secondKey == null), keyB,
                new Boolean(keyB == null), keyName, new Boolean(keyName == null), idCacheType };
        ResultSet rs = worker.executeQuery(sql, params, null);

        // Only the first matching row is read, and its IDCACHE is the one updated and returned.
        if (rs.next()) {
            idCache = new Integer(rs.getInt(1));
            worker.executeUpdate("UPDATE TBLCACHEHASH SET LASTMODIFIED=?, LASTMODIFIEDSQL="
                    + getDatabaseRuntime().getSqlTimestampFunction() + ", EXPIRATION=?, "
                    + "ISVALID=? WHERE IDCACHE = ?", new Object[] { dateTime, expireDate,
                    valid, idCache }, null);
        } else {
            worker.executeUpdate(getInsertSQL(), new Object[] { primaryKey, secondKey, keyA, keyB, keyName, dateTime,
                    expireDate, idCacheType }, null, true);
            // For a new row the id comes from the worker right after the insert, not from a second
            // query.
            idCache = worker.getLastInsertedIdentity();
        }
        // The caller gets a one-element array holding the existing or newly created id.
        return new Object[] { idCache };
    }
}
