/*
 * Renames a DN in the user table, the group table or both within one transaction, choosing the
 * tables by an optional third argument. Rows match only when their DN equals the old value
 * exactly. When no row matches, the call still commits and is not an error.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserGroupUpdateDN extends BaseStoredProcedure implements IStoredProcedure
{
    /**
     * Logger instance
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    
    public String getName() {
        return "spUserGroupUpdateDN";
    }

    public String getPackageName() {
        return null;
    }

    public int executeUpdate(ISqlWorker worker, Object[] objects) throws SQLException, ServerBusyException, DeadlockException {
        String oldDN = (String) objects[0];
        String newDN = (String) objects[1];
        // -1 is the default, so a call with only two arguments, or with a null third one, renames
        // in both tables.
        int type = -1;

        // optional third argument: -1 updates users and groups, 0 users only, anything else groups only
        if (objects.length > 2 && objects[2] != null)
            type = (Integer) objects[2];

        // have to manually activate transaction
        worker.beginTran();
        try
        {
            // Example: ("cn=a", "cn=b") updates both tables, ("cn=a", "cn=b", 0) only TBLUSER, and
            // ("cn=a", "cn=b", 1) only TBLGROUP.
            if (type == -1) // update both users and groups for the DN
            {
                worker.executeUpdate("UPDATE TBLUSER SET DN = ? WHERE DN = ?", new Object[] { newDN, oldDN }, null);
                worker.executeUpdate("UPDATE TBLGROUP SET DN = ? WHERE DN = ?", new Object[] { newDN, oldDN }, null);
            }
            else if (type == 0)
            {
                if (logger.isDebugEnabled())
                {
                    // The logged text splices the values into the statement for reading only; the
                    // statement actually run binds them as parameters.
                    logger.debug("Updating USER-DN with query : UPDATE TBLUSER SET DN =" + newDN + " WHERE DN = " + oldDN);
                }
                worker.executeUpdate("UPDATE TBLUSER SET DN = ? WHERE DN = ?", new Object[] { newDN, oldDN }, null);
            }
            else
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Updating GROUP-DN with query : UPDATE TBLGROUP SET DN =" + newDN + " WHERE DN = " + oldDN);
                }
                worker.executeUpdate("UPDATE TBLGROUP SET DN = ? WHERE DN = ?", new Object[] { newDN, oldDN }, null);
            }

            worker.commitTran();
        }
        catch (Exception e)
        {
            // A failure in either update rolls back both, so users and groups never end up with
            // only one side renamed.
            worker.rollbackTran();
            throwException(e);
        }

        // Returns 0 whatever number of rows was changed.
        return 0;
    }
}
