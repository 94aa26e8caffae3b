/*
 * Reads the SORTID stored in TBLTREE for one thing and returns it as the decimal string inside a
 * one-element array.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TreeGetSort extends BaseStoredProcedure implements IStoredProcedure
{

    public String getName()
    {
        return "spTreeGetSort";
    }

    public String getPackageName()
    {
        return null;
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] outTypes)
        throws SQLException, ServerBusyException, DeadlockException
    {
        Integer idThing = (Integer) args[0];
        int sortID=0;
        
        ResultSet ret = worker.executeQuery("SELECT SORTID FROM TBLTREE WHERE IDTHING=?", new Object[] { idThing}, null);
        try
        {
            // Only the first matching row is used. With no row the result stays 0, and a NULL
            // SORTID also reads as 0 through getInt.
            if(ret.next())
               sortID =ret.getInt(1);
        }
        finally
        {
            // The result set is closed even when reading it throws.
            ret.close();
        }
         Object[] returnObj = new Object[1];
         // The value is returned as a String (for example, 12 becomes "12"), so callers get text
         // rather than an Integer.
         returnObj[0]=String.valueOf(sortID);
        return returnObj;
        
    }
}
