/*
 * Looks up the IDTHING of the TBLGROUP row whose DN equals the string in params[0], and returns it
 * as a one-row result array.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GroupLookup extends BaseStoredProcedure implements IStoredProcedure {
    @Override
    public String getName() { return "spGroupLookup"; }

    @Override
    public String getPackageName() { return null; }

    @Override
    @SuppressWarnings("resource")
    public Object[] executeQuery(ISqlWorker context, Object[] params, int[] nullIfEmpty) throws SQLException, ServerBusyException, DeadlockException {
        final String dn = (String)params[0];
        final ResultSet resultSet = context.executeQuery("SELECT IDTHING FROM TBLGROUP WHERE DN = ?", new Object[] { dn }, null);
        // Only the first matching row is read and getRecord builds the array from it. A DN with no
        // row yields an array holding Integer 0 rather than null.
        return ( resultSet.next() ? getRecord(context,resultSet,nullIfEmpty) : new Object[]{new Integer(0)} );
    }
}
