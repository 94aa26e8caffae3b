/*
 * Removes one user's link to the group with the given DN, and leaves the group row itself in
 * place.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class UserGroupDelete extends BaseStoredProcedure implements IStoredProcedure {
    @Override
    public String getName() {
        return "spUserGroupDelete";
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public int executeUpdate(ISqlWorker worker, Object[] objects)
            throws SQLException, ServerBusyException, DeadlockException {

        Integer idThingUser = (Integer) objects[0];
        String dn = (String) objects[1];

        // The subquery turns the DN into group ids, so an unknown DN or a missing link deletes
        // nothing and returns 0; parameters are bound DN first, then user id, matching the
        // placeholder order.
        int updated = worker.executeUpdate(
                "DELETE FROM TBLREL_USER_GROUP WHERE IDTHINGGROUP IN (SELECT R.IDTHING FROM TBLGROUP R WHERE  R.DN  = ?) AND IDTHINGUSER = ?",
                new Object[] { dn, idThingUser }, null);
        return updated;
    }
}
