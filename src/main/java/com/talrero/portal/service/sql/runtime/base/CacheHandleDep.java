/*
 * Invalidates each still-valid cache entry that TBLCACHEDEP links to the thing id in args[0], then
 * returns the key columns of all entries linked to that thing. The update stamps LASTMODIFIEDSQL
 * with database time, the column CacheGetInvalList filters on.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CacheHandleDep extends BaseStoredProcedure implements IStoredProcedure {
	public String getName() {
		return "spCacheHandleDeps";
	}

	public String getPackageName() {
		return null;
	}

	public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
		Integer idThing = (Integer) args[0];
		Number dateTime = (Number) args[1];
		// The ISVALID = 1 condition leaves already-invalid rows untouched, so their LASTMODIFIED
		// and LASTMODIFIEDSQL keep their old values; args[1] is written to LASTMODIFIED.
		worker.executeUpdate("UPDATE TBLCACHEHASH " + "SET LASTMODIFIEDSQL = "
				+ getDatabaseRuntime().getSqlTimestampFunction() + ",LASTMODIFIED=?, ISVALID=0 " 
				+ "WHERE IDCACHE IN (SELECT IDCACHE " + "FROM TBLCACHEDEP "
				+ "WHERE IDTHING = ?) AND ISVALID = 1", new Object[] { dateTime, idThing }, null);
		// This select has no ISVALID filter, so it also returns entries that were already invalid;
		// the ISVALID column shows each entry's state after the update.
		ResultSet rs = worker.executeQuery("SELECT DISTINCT " 
				+ "PRIMARYKEY, SECONDKEY, KEYA, KEYB, KEYNAME, IDCACHETYPE, ISVALID "
				+ "FROM TBLCACHEHASH " + "WHERE IDCACHE IN (SELECT IDCACHE " + "FROM TBLCACHEDEP " + "WHERE IDTHING = ?)", 
				new Object[] { idThing }, null);
		return rs;
	}

}
