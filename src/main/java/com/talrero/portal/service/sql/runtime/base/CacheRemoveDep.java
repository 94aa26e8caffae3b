/*
 * Removes the TBLCACHEDEP links between one cache entry and each id in a packed list, all inside
 * one transaction so that either every delete applies or none does.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class CacheRemoveDep extends BaseStoredProcedure implements IStoredProcedure {

    @Override
    public String getName() {
        return "spCacheRemoveDep";
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public int executeUpdate(final ISqlWorker worker, final Object[] args) throws SQLException, ServerBusyException,
            DeadlockException {
        Integer idCache = (Integer) args[0];
        String list = (String) args[1];

        worker.beginTran();
        try {
            // The list holds fixed 10-character id fields, so its length must be a multiple of 10.
            // A shorter tail or a non-numeric field throws, which rolls back the whole batch.
            // Example: a 20-character list yields two deletes.
            for (int k = 0; k < list.length();) {
                // As in CacheSetDep, the key is trimmed, so a space-padded id still parses.
                String key = list.substring(k, k + 10).trim();
                k += 10;
                worker.executeUpdate("DELETE FROM TBLCACHEDEP WHERE IDCACHE=? AND IDTHING=?", new Object[] { idCache,
                        new Integer(Integer.parseInt(key)) }, null);
            }
            worker.commitTran();
        } catch (Exception e) {
            worker.rollbackTran();
            throwException(e);
        }

        // On success 1 is returned, whatever the number of rows deleted.
        return 1;
    }
}
