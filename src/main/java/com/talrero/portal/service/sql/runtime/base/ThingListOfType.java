/*
 * Lists the type link and id of every thing whose IDTYPE equals the value in args[0], as a result
 * set that the caller reads.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ThingListOfType extends BaseStoredProcedure implements IStoredProcedure
{
  public String getName()        {return "spThingListOfType";}
  public String getPackageName() {return null;}
  // End getPackageName
  
  // executeQuery -----------------------------------------------------------
  public ResultSet executeQuery(ISqlWorker worker, Object[] args)  
    throws SQLException, ServerBusyException, DeadlockException
  {
    // Only two columns are selected. With no ORDER BY, the order of the rows is not fixed.
    return worker.executeQuery("SELECT IDTHINGXTYPE, IDTHING FROM TBLTHING T WHERE T.IDTYPE = ?", args, null);
  }

}
