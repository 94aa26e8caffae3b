/*
 * Makes the TBLCACHEDEP dependency rows of one cache entry match a packed list of ids. Inside one
 * transaction, executeUpdate reads the ids already linked and parses the list. It then deletes ids
 * no longer wanted if asked to, and inserts ids not yet present. Any failure rolls all of it back.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CacheSetDep extends BaseStoredProcedure implements IStoredProcedure {

    @Override
    public String getName() {
        return "spCacheSetDep";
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
        Boolean clear = (Boolean) args[2];

        worker.beginTran();
        try {
            // Populate the old dep list from the database
            List<Integer> oldList = new ArrayList<Integer>();
            ResultSet rs = worker.executeQuery("SELECT IDTHING FROM TBLCACHEDEP WHERE IDCACHE = ?",
                    new Object[] { idCache }, null);
            while (rs.next()) {
                oldList.add(new Integer(rs.getInt(1)));
            }

            // Populate the new/desired dep list from the passed in parameter
            List<Integer> newList = new ArrayList<Integer>();
            // Each field is 10 characters and is trimmed before parsing. A length that is not a
            // multiple of 10 makes substring throw.
            for (int k = 0; k < list.length(); k += 10) {
                String key = list.substring(k, k + 10);
                newList.add(new Integer(Integer.parseInt(key.trim())));
            }

            // Without clear the method only adds: old ids missing from the list stay linked.
            // Example: old {1,2} and list {2,3} with clear delete 1 and insert 3; without clear
            // only 3 is inserted.
            if (clear) {
                // Remove old deps that are no longer in the new list
                for (int i = 0; i < oldList.size(); i++) {
                    Integer idThing = oldList.get(i);
                    if (!newList.contains(idThing)) {
                        worker.executeUpdate("DELETE FROM TBLCACHEDEP WHERE IDCACHE = ? AND IDTHING = ?", new Object[] {
                                idCache, idThing }, null);
                    }
                }
            }

            // Add new deps that are not in the old list
            for (int i = 0; i < newList.size(); i++) {
                Integer idThing = newList.get(i);
                // Comparison uses Integer equality, so ids already linked are not inserted again.
                if (!oldList.contains(idThing)) {
                    worker.executeUpdate("INSERT INTO TBLCACHEDEP (IDCACHE, IDTHING) VALUES (?,?)", new Object[] {
                            idCache, idThing }, null);
                }
            }
            worker.commitTran();
        } catch (Exception e) {
            // The rollback undoes the read-side transaction and every delete or insert made so
            // far, before the exception is handed to throwException.
            worker.rollbackTran();
            throwException(e);
        }

        // On success 1 is returned regardless of how many rows changed.
        return 1;
    }
}
