/*
 * Lists the non-deleted things owned by one user, ordered by thing id, as an open ResultSet of
 * IDTHINGXTYPE, IDTHING and ISDELETED. An optional timestamp narrows the list to recent changes.
 * Because of the filter, ISDELETED is always 0 in these rows.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ThingsByOwner extends BaseStoredProcedure implements IStoredProcedure
{

    public String getName()
    {
        return "spThingsByOwner";
    }

    public String getPackageName()
    {
        return null;
    }

    public ResultSet executeQuery(ISqlWorker worker, Object[] args) 
        throws SQLException, ServerBusyException, DeadlockException
    {
        Integer idThingUser = (Integer) args[0];
        ResultSet res = null;
        
        // A second argument switches to the incremental query, which keeps only rows whose
        // MODIFIED is at or after that value. For example, passing the time of the last read
        // returns just the things changed since then. With one argument, every non-deleted owned
        // thing is returned.
        if(args.length > 1)
        {
            Number dateTime = (Number) args[1];

            res = worker
            .executeQuery(
                    "SELECT IDTHINGXTYPE, IDTHING, ISDELETED FROM TBLTHING WHERE IDTHINGOWNER = ? AND ISDELETED = 0 "
                            + "AND MODIFIED >= ? ORDER BY IDTHING", new Object[] { idThingUser, dateTime }, null);

        }else
        {
            res = worker.executeQuery(
                    "SELECT IDTHINGXTYPE, IDTHING, ISDELETED FROM TBLTHING WHERE IDTHINGOWNER = ? AND ISDELETED = 0 ORDER BY IDTHING", new Object[] { idThingUser }, null);
        }
       return res;
    }
}
