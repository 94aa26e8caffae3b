/*
 * Looks up a thing by id and answers with three booleans: whether the row exists, its ISINACTIVE
 * flag and its ISDELETED flag.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ThingExists extends BaseStoredProcedure implements IStoredProcedure
{
  public String getName()        {return "spThingExists";}
  public String getPackageName() {return null;}
  // End getPackageName
  
  // executeQuery -----------------------------------------------------------
  public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types)  
    throws SQLException, ServerBusyException, DeadlockException
  {
    Integer     idThing  = (Integer)args[0];
    // Retrieve the record.
    ResultSet     rs  = worker.executeQuery("SELECT ISINACTIVE, ISDELETED FROM TBLTHING WHERE IDTHING = ?", new Object[]{idThing}, null);
    try
    {
    // A missing row gives false in all three positions. This looks the same in the last two values
    // as an existing active, undeleted thing, so callers must check the first value.
    if (!rs.next())
        return new Object[] {Boolean.FALSE, Boolean.FALSE, Boolean.FALSE};
    // The result set is closed in the finally block.
    return new Object[] {Boolean.TRUE, new Boolean(rs.getBoolean(1)), new Boolean(rs.getBoolean(2)) };                                     
    }
    finally
    {
      rs.close();
    }
  }
}
