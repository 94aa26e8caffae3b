/*
 * Hands back the VWTHING view row for one thing id as a result set that the caller reads.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ThingID extends BaseStoredProcedure implements IStoredProcedure
{
  public String getName()        {return "spThingID";}
  public String getPackageName() {return null;}
  // End getPackageName
 
  // executeQuery -----------------------------------------------------------
  public ResultSet executeQuery(ISqlWorker worker, Object[] args)  
    throws SQLException, ServerBusyException, DeadlockException
  {
    // The caller's args array is bound as it is, so its first element fills the single placeholder
    // and must be the thing id.
    return worker.executeQuery("SELECT * FROM VWTHING WHERE IDTHING = ?", args, null);    
  }

}
