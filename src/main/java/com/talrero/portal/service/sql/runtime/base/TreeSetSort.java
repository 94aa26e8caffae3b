/*
 * Writes a new sort position for one thing into TBLTREE and returns the update count reported by
 * the worker.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class TreeSetSort extends BaseStoredProcedure implements IStoredProcedure
{

    public String getName()
    {
        return "spTreeSetSort";
    }

    public String getPackageName()
    {
        return null;
    }

    public int executeUpdate(ISqlWorker worker, Object[] args)
        throws SQLException, ServerBusyException, DeadlockException
    {
        Integer idThing = (Integer) args[0];
        Integer sortID = (Integer) args[1];

        // The args are the thing id and then the sort value. No transaction is opened here. A
        // thing without a TBLTREE row yields 0, because nothing is inserted.
        int updated = worker.executeUpdate(
                "UPDATE TBLTREE SET SORTID = ? WHERE IDTHING = ?",
                new Object[] {
                    sortID,
                    idThing}, null);
        return updated;
    }
}
