/*
 * Sets URL and LINKTARGET on the TBLCONTENT row for one IDTHING, and inserts a row with those
 * three columns when the UPDATE matches nothing. It returns the row count of the last statement
 * run.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class AddUpdateLink extends BaseStoredProcedure implements IStoredProcedure
{
    public String getName() {        return "spAddUpdateLink"; }

    public String getPackageName(){return null;}

    public int executeUpdate(ISqlWorker worker, Object[] args)
        throws SQLException, ServerBusyException, DeadlockException {
        
            // Arguments are positional: thing id as an Integer, then URL and link target as
            // Strings. The update binds them in a different order than they are read.
            Integer idThing = (Integer) args[0];
            String url = (String) args[1];
            String linkTarget = (String) args[2];
            int rows = worker.executeUpdate(
                "UPDATE TBLCONTENT SET " +
                        "URL = ?," +
                        "LINKTARGET = ? WHERE IDTHING = ?",
                new Object[] {
                    url,
                    linkTarget,
                    idThing
                }, null);

            // Only a zero update count leads to the insert, and the insert's count then becomes
            // the result. For example, an unknown id yields 0 from the update and 1 from the
            // insert, so 1 is returned.
            if (rows == 0) {
                rows = worker.executeUpdate("INSERT INTO TBLCONTENT (IDTHING, URL, LINKTARGET) " +
                    "VALUES (?, ?, ?)",
                    new Object[] {
                        idThing,
                        url,
                        linkTarget
                    }, null);
            }

            return rows;
    }
}
