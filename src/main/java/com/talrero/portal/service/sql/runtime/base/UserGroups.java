/*
 * Returns the xtype, thing id and versioned, inactive and deleted flags of every group a user is
 * linked to, by joining TBLREL_USER_GROUP to TBLTHING.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UserGroups extends BaseStoredProcedure implements IStoredProcedure
{
    @Override
    public String getName()
    {
        return "spUserGroups";
    }

    public String getPackageName()
    {
        return null;
    }

    public ResultSet executeQuery(ISqlWorker worker, Object[] objects) throws SQLException, ServerBusyException, DeadlockException
    {
	    Integer idThingUser = (Integer) objects[0];

        // There is no ORDER BY, so row order is left to the database; the result set is handed
        // back open for the caller to read and close.
        ResultSet rs = worker.executeQuery("SELECT IDTHINGXTYPE, IDTHING, ISVERSIONED, ISINACTIVE, ISDELETED FROM " + " TBLREL_USER_GROUP G" + " INNER JOIN TBLTHING T" + " ON G.IDTHINGGROUP=T.IDTHING"
                + " WHERE IDTHINGUSER = ?", new Object[]
        { idThingUser }, null);

        return rs;
    }
}
