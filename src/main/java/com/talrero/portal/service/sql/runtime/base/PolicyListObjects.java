/*
 * Returns the VWTHING rows of every item whose TBLPOLICY entry points to the policy id in
 * params[0], sorted by IDTHING.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PolicyListObjects extends BaseStoredProcedure implements IStoredProcedure {
    @Override
    public String getName() { return "spPolicyListObjects"; }

    @Override
    public String getPackageName() { return null; }

    @Override
    @SuppressWarnings("resource")
    public ResultSet executeQuery(ISqlWorker context, Object[] params) throws SQLException, ServerBusyException, DeadlockException {
        Integer idThingPolicy = (Integer)params[0];
        // The join pairs TBLPOLICY.IDTHINGITEM with VWTHING.IDTHING. The result set is handed back
        // open, so the caller reads and closes it, and a policy with no items yields an empty set.
        return context.executeQuery(
            "SELECT V.* FROM VWTHING V, TBLPOLICY P " +
            "WHERE P.IDTHINGPOLICY = ? AND V.IDTHING = P.IDTHINGITEM " +
            "ORDER BY V.IDTHING", 
            new Object[] { idThingPolicy }, null);
    }
}
