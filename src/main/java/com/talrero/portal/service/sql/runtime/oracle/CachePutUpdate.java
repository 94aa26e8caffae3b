/*
 * Oracle upsert of a cache-hash entry. It looks up an entry by its key set and cache type, then
 * updates its timestamps, expiration and validity, or inserts a new entry with an id from
 * SEQ_IDCACHE. The id of the row written is returned either way.
 */
package com.talrero.portal.service.sql.runtime.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CachePutUpdate extends BaseStoredProcedure implements IStoredProcedure {
	public CachePutUpdate() {
	}

	public String getName() {
		return "spCachePutUpdate";
	}

	public String getPackageName() {
		return null;
	}

	/**
	 * args order: primary key, second key, key A, key B, key name, modification time, expiration,
	 * validity flag, cache type. primaryKey, keyA and cacheType are compared with plain equality,
	 * so they are expected to be non-null.
	 */
	public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types) throws SQLException, ServerBusyException, DeadlockException {
		Integer   primaryKey = (Integer) args[0];
		Integer   secondKey  = (Integer) args[1];
		Integer   keyA       = (Integer) args[2];
		Integer   keyB       = (Integer) args[3];
		String    keyName    = (String)  args[4];
		Number dateTime = (Number) args[5];
		Number expirationExpression = (Number) args[6]; // similar to dateTime
		Boolean   isValid    = (Boolean) args[7];
		Integer   cacheType  = (Integer) args[8];

		Integer  idCache = new Integer(0);

		// Each optional key is bound with a flag that is true when the key is null. When secondKey
		// is null, the flag is true and the SECONDKEY IS NULL branch matches. Otherwise only
		// SECONDKEY = ? can match. A plain equality test alone would never match a NULL column.
		ResultSet rs = worker.executeQuery(
			"SELECT IDCACHE "+
			"FROM   TBLCACHEHASH "+
			"WHERE PRIMARYKEY = ? AND KEYA = ? AND " + 
			" ((SECONDKEY = ?) OR (? = 1 AND SECONDKEY IS NULL)) AND " +
			" ((KEYB      = ?) OR (? = 1 AND KEYB IS NULL))      AND " +
			"((KEYNAME   = ?) OR (? = 1 AND KEYNAME IS NULL)) AND " +
			"IDCACHETYPE = ?", 
			new Object[] {primaryKey, keyA, secondKey, new Boolean(secondKey==null), keyB, new Boolean(keyB==null), keyName, new Boolean(keyName==null), cacheType}, null);

		// Only the first matching row is updated. LASTMODIFIEDSQL takes the database's own
		// timestamp function, while LASTMODIFIED takes the caller's value.
		if (rs.next()) {
	        idCache = new Integer(rs.getInt(1)); 

			worker.executeUpdate(
				"UPDATE TBLCACHEHASH " + 
				"SET LASTMODIFIED=?, LASTMODIFIEDSQL=" + getDatabaseRuntime().getSqlTimestampFunction() + ", " + 
				"EXPIRATION=?, ISVALID=? " +              
				"WHERE IDCACHE = ?", 
				new Object[] {dateTime, expirationExpression, isValid, idCache}, null);
				
		} else {
			// No matching entry exists, so a new id is drawn from the sequence. The insert does
			// not set ISVALID.
			rs = worker.executeQuery("SELECT SEQ_IDCACHE.NEXTVAL FROM DUAL");
			rs.next();
			idCache = rs.getInt(1); 

			worker.executeUpdate(
				"INSERT INTO TBLCACHEHASH " + 
				"(IDCACHE, PRIMARYKEY, SECONDKEY, KEYA, KEYB, KEYNAME, LASTMODIFIED, LASTMODIFIEDSQL, EXPIRATION, IDCACHETYPE) " + 
				"VALUES " + 
				"(?,?,?,?,?,?,?," + getDatabaseRuntime().getSqlTimestampFunction() + ",?,?)", 
				new Object[] {idCache, primaryKey, secondKey, keyA, keyB, keyName, dateTime, expirationExpression, cacheType}, null);
		}

		//result set
		return new Object[] {idCache};
	}
}
