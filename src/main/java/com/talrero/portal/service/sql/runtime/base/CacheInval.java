/*
 * Sets a new LASTMODIFIED, EXPIRATION and ISVALID on matching cache-hash entries and returns the
 * key columns of those entries, choosing the SQL by which of the primary key, second key, keyA and
 * keyB are null. Each branch runs an update and then a select with the same filter inside one
 * worker transaction, so the returned rows are the ones just changed. An optional key is paired
 * with a boolean flag compared to 1 so that a null key drops out of the filter, and the key name
 * is matched case-insensitively through upper. LASTMODIFIEDSQL receives the database time that
 * CacheGetInvalList filters on.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CacheInval extends BaseStoredProcedure implements IStoredProcedure {
	public String getName() {
		return "spCacheInval";
	}

	public String getPackageName() {
		return null;
	}

	/**
	 * args must hold, in order, primaryKey, secondKey, keyA, keyB (Integer), keyName (String),
	 * dateTime and expireDate (Number) and valid (Boolean); a wrong type throws ClassCastException
	 * before the transaction begins.
	 */
	public ResultSet executeQuery(ISqlWorker worker, Object[] args)
			throws SQLException, ServerBusyException, DeadlockException {
		Integer primaryKey = (Integer) args[0];
		Integer secondKey = (Integer) args[1];
		Integer keyA = (Integer) args[2];
		Integer keyB = (Integer) args[3];
		String keyName = (String) args[4];
		Number dateTime = (Number) args[5];
		Number expireDate = (Number) args[6];
		Boolean valid = (Boolean) args[7];
		// The transaction spans the update and the select so both act on the same rows; it is
		// committed only after the chosen branch finishes.
		worker.beginTran();
		ResultSet rs = null;
		try {
			// Neither primary nor second key given: the filter rests on keyA, keyB and the key
			// name alone.
			if (primaryKey == null && secondKey == null) {
				if (keyA == null && keyB == null) {
					// With all keys and keyName null the name flag is true and every row in
					// TBLCACHEHASH is updated; with keyName "abc" only rows whose upper-cased
					// KEYNAME is ABC match.
					worker
							.executeUpdate(
									"UPDATE TBLCACHEHASH "
											+ " SET LASTMODIFIED=?, LASTMODIFIEDSQL = "
											+ getDatabaseRuntime().getSqlTimestampFunction() +", EXPIRATION=?, ISVALID=? " 
											+ "WHERE " 
											+ " (UPPER(KEYNAME) = ? OR ? = 1)",
									new Object[] {
											dateTime,
											expireDate,
											valid,
											upper(keyName),
											new Boolean(
													keyName == null) },
									null);
					// The select repeats the update's WHERE with the same binds, so it returns the
					// key columns of the rows just updated.
					rs = worker
							.executeQuery(
									"SELECT "
											+ "PRIMARYKEY, SECONDKEY, KEYA, KEYB, KEYNAME, IDCACHETYPE "
											+ "FROM   TBLCACHEHASH "
											+ "WHERE "
											+ " (UPPER(KEYNAME) = ? OR ? = 1)",
									new Object[] { upper(keyName),
											new Boolean(keyName == null) },
									null);
				} else if (keyA != null) {
					// keyA must match; keyB narrows the filter only when non-null, because the
					// keyB == null flag makes its OR true when it is absent.
					worker
							.executeUpdate(
									"UPDATE TBLCACHEHASH "
											+ " SET LASTMODIFIED=?, LASTMODIFIEDSQL = "
											+ getDatabaseRuntime().getSqlTimestampFunction() + ", EXPIRATION=?, ISVALID=? " 
											+ "WHERE " 
											+ " KEYA  =  ?"
											+ " AND" 
											+ " ( ?  = 1 " 
											+ " OR KEYB  = ?   " 
											+ " )"
											+ " AND" 
											+ " ( UPPER(KEYNAME) = ? OR ? = 1 )",
									new Object[] {
											dateTime,
											expireDate,
											valid,
											keyA,
											new Boolean(
													keyB == null),
											keyB,
											upper(keyName),
											new Boolean(
													keyName == null) },
									null);
					// Bind order must follow the placeholders: keyA, the keyB flag, keyB, the
					// upper-cased name, then the name flag.
					rs = worker
							.executeQuery(
									"SELECT "
											+ "PRIMARYKEY, SECONDKEY, KEYA, KEYB, KEYNAME, IDCACHETYPE "
											+ "FROM   TBLCACHEHASH "
											+ "WHERE "
											+ " KEYA  =  ?"
											+ " AND" 
											+ " ( ?  = 1 " 
											+ " OR KEYB  = ?   " 
											+ " )"
											+ " AND" 
											+ " ( UPPER(KEYNAME) = ? OR ? = 1 )",
									new Object[] {
											keyA,
											new Boolean(
													keyB == null),
											keyB,
											upper(keyName),
											new Boolean(
													keyName == null) },
									null);
				} else {
					// Reached only with keyA null and keyB set, so rows are matched by KEYB and
					// the optional name.
					worker.executeUpdate(
							"UPDATE TBLCACHEHASH "
									+ " SET LASTMODIFIED=?, LASTMODIFIEDSQL = "
									+ getDatabaseRuntime().getSqlTimestampFunction() + ", EXPIRATION=?, ISVALID=? " 
									+ "WHERE " 
									+ " KEYB = ?" + " AND"
									+ " (UPPER(KEYNAME) = ? OR ? = 1)",
							new Object[] { dateTime, expireDate, valid,
									keyB, upper(keyName),
									new Boolean(keyName == null) }, null);
					worker.executeUpdate(
							"UPDATE TBLCACHEHASH "
									+ " SET LASTMODIFIED=?, LASTMODIFIEDSQL = "
									+ getDatabaseRuntime().getSqlTimestampFunction() + ", EXPIRATION=?, ISVALID=? " 
									+ "WHERE " 
									+ " ? = 1" + " AND"
									+ " (UPPER(KEYNAME) = ? OR ? = 1)",
							new Object[] {
									dateTime,
									expireDate,
									valid,
									new Boolean(
											keyB == null),
									upper(keyName),
									new Boolean(
											keyName == null) },
							null);
					// The UNION mirrors the two updates above, one half per update, and removes
					// duplicate key tuples from the result.
					rs = worker
							.executeQuery(
									"SELECT "
											+ "PRIMARYKEY, SECONDKEY, KEYA, KEYB, KEYNAME, IDCACHETYPE "
											+ "FROM   TBLCACHEHASH "
											+ "WHERE "
											+ " KEYB = ?"
											+ " AND"
											+ " (UPPER(KEYNAME) = ? OR ? = 1)"
											+ " UNION "
											+ "SELECT "
											+ "PRIMARYKEY, SECONDKEY, KEYA, KEYB, KEYNAME, IDCACHETYPE "
											+ "FROM   TBLCACHEHASH "
											+ "WHERE "
											+ " ? = 1"
											+ " AND"
											+ " (UPPER(KEYNAME) = ? OR ? = 1) ",
									new Object[] {
											keyB,
											upper(keyName),
											new Boolean(
													keyName == null),
											new Boolean(
													keyB == null),
											upper(keyName),
											new Boolean(
													keyName == null) },
									null);
				}
			} else if (primaryKey == null) {
				// Only the second key is given: SECONDKEY is always matched exactly, with keyA,
				// keyB and the name narrowing further.
				if (keyA != null) {
					// keyA must match here; keyB and the name are optional through their flags.
					worker
							.executeUpdate(
									"UPDATE TBLCACHEHASH "
											+ " SET LASTMODIFIED=?, LASTMODIFIEDSQL = "
											+ getDatabaseRuntime().getSqlTimestampFunction() + ", EXPIRATION=?, ISVALID=? " 
											+ "WHERE " 
											+ " KEYA = ?" 
											+ " AND" 
											+ " SECONDKEY = ?"
											+ " AND" 
											+ " (? = 1 OR KEYB = ?)" 
											+ " AND"
											+ " (UPPER(KEYNAME) = ? OR ? = 1)",
									new Object[] {
											dateTime,
											expireDate,
											valid,
											keyA,
											secondKey,
											new Boolean(
													keyB == null),
											keyB,
											upper(keyName),
											new Boolean(
													keyName == null) },
									null);
					rs = worker
							.executeQuery(
									"SELECT "
											+ "PRIMARYKEY, SECONDKEY, KEYA, KEYB, KEYNAME, IDCACHETYPE "
											+ "FROM   TBLCACHEHASH "
											+ "WHERE "
											+ " KEYA = ?"
											+ " AND" 
											+ " SECONDKEY = ?" 
											+ " AND"
											+ " (? = 1 OR KEYB = ?)" 
											+ " AND"
											+ " (UPPER(KEYNAME) = ? OR ? = 1)",
									new Object[] {
											keyA,
											secondKey,
											new Boolean(
													keyB == null),
											keyB,
											upper(keyName),
											new Boolean(
													keyName == null) },
									null);
				} else {
					// keyA is null here but keyB may or may not be set; this update serves the set
					// case, since KEYB = ? compared with null matches no row in SQL.
					worker
							.executeUpdate(
									"UPDATE TBLCACHEHASH "
											+ " SET LASTMODIFIED=?, LASTMODIFIEDSQL = "
											+ getDatabaseRuntime().getSqlTimestampFunction() + ", EXPIRATION=?, ISVALID=? " 
											+ "WHERE " 
											+ " SECONDKEY = ?"
											+ " AND KEYB = ?" 
											+ " AND (UPPER(KEYNAME) = ? OR ? = 1)",
									new Object[] { dateTime, expireDate,
											valid, secondKey, keyB,
											upper(keyName),
											new Boolean(
													keyName == null) },
									null);
					// The companion update serves keyB null, where the flag makes ? = 1 true; for
					// secondKey 7 and keyB null, the first update changes nothing and this one
					// changes every row with SECONDKEY 7 and a matching name.
					worker
							.executeUpdate(
									"UPDATE TBLCACHEHASH "
											+ " SET LASTMODIFIED=?, LASTMODIFIEDSQL = "
											+ getDatabaseRuntime().getSqlTimestampFunction() + ", EXPIRATION=?, ISVALID=? " 
											+ "WHERE " 
											+ " SECONDKEY = ?"
											+ " AND ? = 1" 
											+ " AND (UPPER(KEYNAME) = ? OR ? = 1)",
									new Object[] {
											dateTime,
											expireDate,
											valid,
											secondKey,
											new Boolean(
													keyB == null),
											upper(keyName),
											new Boolean(
													keyName == null) },
									null);
					// The UNION of the two selects mirrors the update pair, so rows from whichever
					// half applied are returned once each.
					rs = worker
							.executeQuery(
									"SELECT "
											+ "PRIMARYKEY, SECONDKEY, KEYA, KEYB, KEYNAME, IDCACHETYPE "
											+ "FROM   TBLCACHEHASH "
											+ "WHERE "
											+ " SECONDKEY = ?"
											+ " AND KEYB = ?"
											+ " AND (UPPER(KEYNAME) = ? OR ? = 1)"
											+ " UNION "
											+ "SELECT "
											+ "PRIMARYKEY, SECONDKEY, KEYA, KEYB, KEYNAME, IDCACHETYPE "
											+ "FROM   TBLCACHEHASH "
											+ "WHERE "
											+ " SECONDKEY = ?"
											+ " AND ? = 1"
											+ " AND (UPPER(KEYNAME) = ? OR ? = 1) ",
									new Object[] {
											secondKey,
											keyB,
											upper(keyName),
											new Boolean(
													keyName == null),
											secondKey,
											new Boolean(
													keyB == null),
											upper(keyName),
											new Boolean(
													keyName == null) },
									null);
				}
			} else if (secondKey == null) {
				// Primary key given without a second key: PRIMARYKEY is matched exactly while
				// keyA, keyB and the name each drop out when null.
				worker
						.executeUpdate(
								"UPDATE TBLCACHEHASH "
										+ " SET LASTMODIFIED=?, LASTMODIFIEDSQL = "
										+ getDatabaseRuntime().getSqlTimestampFunction() + ", EXPIRATION=?, ISVALID=? " 
										+ "WHERE " 
										+ " PRIMARYKEY = ?" 
										+ " AND (KEYA = ? OR ? = 1)" 
										+ " AND (KEYB = ? OR ? = 1)" 
										+ " AND (UPPER(KEYNAME) = ? OR ? = 1)",
								new Object[] { dateTime,
										expireDate, valid, primaryKey,
										keyA,
										new Boolean(keyA == null),
										keyB,
										new Boolean(keyB == null),
										upper(keyName),
										new Boolean(
												keyName == null) },
								null);
				// Same filter and bind order as the update, minus the three SET values.
				rs = worker.executeQuery(
						"SELECT " + "PRIMARYKEY, SECONDKEY, KEYA, KEYB, KEYNAME, IDCACHETYPE "
								+ "FROM   TBLCACHEHASH " 
								+ "WHERE " 
								+ " PRIMARYKEY = ?" 
								+ " AND (KEYA = ? OR ? = 1)" 
								+ " AND (KEYB = ? OR ? = 1)" 
								+ " AND (UPPER(KEYNAME) = ? OR ? = 1)",
						new Object[] { primaryKey, keyA,
								new Boolean(keyA == null), keyB,
								new Boolean(keyB == null),
								upper(keyName),
								new Boolean(keyName == null) },
						null);
			} else {
				// Both primary and second key given and both matched exactly, with the other keys
				// optional; for primaryKey 5, secondKey 2 and everything else null, every row with
				// PRIMARYKEY 5 and SECONDKEY 2 is updated.
				worker
						.executeUpdate(
								"UPDATE TBLCACHEHASH "
										+ " SET LASTMODIFIED=?, LASTMODIFIEDSQL = "
										+ getDatabaseRuntime().getSqlTimestampFunction() + ", EXPIRATION=?, ISVALID=? " 
										+ "WHERE " 
										+ " PRIMARYKEY = ?" 
										+ " AND SECONDKEY = ?"
										+ " AND (KEYA = ? OR ? = 1)" 
										+ " AND (KEYB = ? OR ? = 1)" 
										+ " AND (UPPER(KEYNAME) = ? OR ? = 1)",
								new Object[] { dateTime,
										expireDate, valid, primaryKey,
										secondKey, keyA,
										new Boolean(keyA == null),
										keyB,
										new Boolean(keyB == null),
										upper(keyName),
										new Boolean(
												keyName == null) },
								null);
				rs = worker.executeQuery("SELECT "
						+ "PRIMARYKEY, SECONDKEY, KEYA, KEYB, KEYNAME, IDCACHETYPE "
						+ "FROM   TBLCACHEHASH " + "WHERE "
						+ " PRIMARYKEY = ?" + " AND SECONDKEY = ?"
						+ " AND (KEYA = ? OR ? = 1)"
						+ " AND (KEYB = ? OR ? = 1)"
						+ " AND (UPPER(KEYNAME) = ? OR ? = 1)",
						new Object[] { primaryKey, secondKey, keyA,
								new Boolean(keyA == null), keyB,
								new Boolean(keyB == null),
								upper(keyName),
								new Boolean(keyName == null) },
						null);
			}
			// The commit happens before the ResultSet from the chosen select is returned.
			worker.commitTran();
		} catch (Exception e) {
			// Any failure in the updates or selects rolls the whole transaction back so no partial
			// invalidation is kept, then the exception is passed to the inherited throwException.
			worker.rollbackTran();
			throwException(e);
		}
		return rs;
	}

	/**
	 * Upper-cases a key name so it compares with UPPER(KEYNAME); a null name becomes
	 * ISqlWorker.VARCHAR_NULL for binding, while the separate keyName == null flag switches the
	 * name test off.
	 */
	protected static Object upper(String value) {
		return (value != null ? value.toUpperCase() : ISqlWorker.VARCHAR_NULL);
	}
}
