/*
 * Hands back every VWTHING view row whose IDTHINGXTYPE matches args[0], as a result set that the
 * caller reads.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ThingListOfXType extends BaseStoredProcedure implements IStoredProcedure
{
  public String getName()        {return "spThingListOfXType";}
  public String getPackageName() {return null;}
  // End getPackageName
  
  // executeQuery -----------------------------------------------------------
  public ResultSet executeQuery(ISqlWorker worker, Object[] args)  
    throws SQLException, ServerBusyException, DeadlockException
  {
    // SELECT * means the view definition, not this query, decides which columns come back and in
    // what order.
    return worker.executeQuery("SELECT * FROM VWTHING V WHERE IDTHINGXTYPE = ?", args, null);
  }

}
