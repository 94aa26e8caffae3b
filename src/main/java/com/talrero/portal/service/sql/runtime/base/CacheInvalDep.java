/*
 * Applies a new LASTMODIFIED, EXPIRATION and ISVALID state to the cache entries that TBLCACHEDEP
 * links to a thing id, narrowed by optional primary key, second key, keyA, keyB and key name, then
 * returns the distinct key columns and cache type of the matching entries. Unlike CacheInval it
 * opens no transaction of its own and compares KEYNAME exactly rather than upper-cased.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CacheInvalDep extends BaseStoredProcedure implements IStoredProcedure {
    public String getName() {
        return "spCacheInvalDep";
    }

    public String getPackageName() {
        return null;
    }

    public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
        Integer idThing = (Integer) args[0];
        // Null keys are replaced with the worker's typed null markers for binding, so the null
        // flags below must test the original args entries, not these locals.
        Object primaryKey = (args[1] != null ? args[1] : ISqlWorker.INTEGER_NULL);
        Object secondKey = (args[2] != null ? args[2] : ISqlWorker.INTEGER_NULL);
        Object keyA = (args[3] != null ? args[3] : ISqlWorker.INTEGER_NULL);
        Object keyB = (args[4] != null ? args[4] : ISqlWorker.INTEGER_NULL);
        Object keyName = (args[5] != null ? args[5] : ISqlWorker.VARCHAR_NULL);
        Number dateTime = (Number) args[6];
        Number expireDate = (Number) args[7];
        Boolean valid = (Boolean) args[8];
        // Each optional key is paired with a flag that is true when its arg was null, making that
        // clause hold for every row; for idThing 9 with only keyA 4 given, entries linked to thing
        // 9 whose KEYA is 4 are updated. Binds follow the SQL order primary key, keyA, second key,
        // keyB, name, which differs from the args order where the second key is args[2] and keyA
        // is args[3].
        worker.executeUpdate("UPDATE TBLCACHEHASH " 
        		+ "SET LASTMODIFIEDSQL = "
				+ getDatabaseRuntime().getSqlTimestampFunction()
				+ ",LASTMODIFIED=?, EXPIRATION=?, ISVALID=? " 
				+ "WHERE IDCACHE IN (SELECT IDCACHE " 
				+ "FROM TBLCACHEDEP " 
				+ "WHERE IDTHING = ?) " 
				+ "AND " 
				+ "((PRIMARYKEY= ?)" 
				+ "OR (? = 1)) " 
				+ "AND " 
				+ "      ((KEYA = ?) OR (? = 1)) " 
				+ "AND " 
				+ "      ((SECONDKEY = ?) OR (? = 1)) " 
				+ "AND " 
				+ "      ((KEYB = ?) OR (? = 1)) " 
				+ "AND " 
				+ "      ((KEYNAME = ?) OR (? = 1))",
        		new Object[] { dateTime,
						expireDate, valid, idThing, primaryKey, new Boolean(args[1] == null),
						keyA, 
						new Boolean(args[3] == null), secondKey, new Boolean(args[2] == null),
				        keyB, 
				        new Boolean(args[4] == null), keyName, 
				        new Boolean(args[5] == null) }, null);
        // The select repeats the update's filter without the SET values; DISTINCT collapses
        // entries that share the same key columns and cache type.
        ResultSet rs = worker.executeQuery(
							        		"SELECT DISTINCT " 
							        		+ "PRIMARYKEY, SECONDKEY, KEYA, KEYB, KEYNAME, IDCACHETYPE " 
							        		+ "FROM TBLCACHEHASH " 
							        		+ "WHERE IDCACHE IN (SELECT IDCACHE " 
							        		+ "FROM TBLCACHEDEP " 
							        		+ "WHERE IDTHING = ?) " 
							        		+ "AND " 
							        		+ "((PRIMARYKEY= ?)" 
							        		+ "OR (? = 1)) " 
							        		+ "AND " 
							        		+ "      ((KEYA = ?) OR (? = 1)) " 
							        		+ "AND " 
							        		+ "      ((SECONDKEY = ?) OR (? = 1)) " 
							        		+ "AND " 
							        		+ "      ((KEYB = ?) OR (? = 1)) " 
							        		+ "AND " 
							        		+ "      ((KEYNAME = ?) OR (? = 1))",
        								    new Object[] { idThing, primaryKey, new Boolean(args[1] == null),
				                                           keyA, new Boolean(args[3] == null),
				                                           secondKey, new Boolean(args[2] == null),
				                                           keyB, new Boolean(args[4] == null),
				                                           keyName, new Boolean(args[5] == null)
				                                         }, null);
        return rs;
        
    }
}
