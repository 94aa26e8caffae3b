/*
 * Upserts the CLASS column of TBLSERVICE for one IDTHING. It updates first, inserts when no row
 * matched, and returns the count of whichever statement ran last.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class AddUpdateService extends BaseStoredProcedure implements IStoredProcedure
{
    public String getName() {        return "spAddUpdateService"; }

    public String getPackageName(){return null;}

    public int executeUpdate(ISqlWorker worker, Object[] args)
        throws SQLException, ServerBusyException, DeadlockException {
                    
            // args[0] is the thing id and args[1] is the value written into CLASS.
            Integer idThing = (Integer) args[0];
            String type = (String) args[1];
            int rows = worker.executeUpdate("UPDATE TBLSERVICE SET CLASS = ? WHERE IDTHING = ?",
                new Object[] {
                    type,
                    idThing
                }, null);

            // A nonzero update count skips the insert, so an existing row is never duplicated by
            // this path.
            if (rows == 0) {
                rows = worker.executeUpdate("INSERT INTO TBLSERVICE (IDTHING, CLASS) VALUES (?, ?)",
                    new Object[] {
                        idThing,
                        type
                    }, null);
            }

            return rows;
    }
}
