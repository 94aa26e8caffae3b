/*
 * Hands back the KEYWORDS rows stored in TBLKEYWORDS for one thing, as a result set that the
 * caller reads.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ThingKeywords extends BaseStoredProcedure implements IStoredProcedure
{
  public String getName()        {return "spThingKeywords";}
  public String getPackageName() {return null;}
  // End getPackageName
  
  // executeQuery -----------------------------------------------------------
  public ResultSet executeQuery(ISqlWorker worker, Object[] args)  
    throws SQLException, ServerBusyException, DeadlockException
  {
    // args is passed straight through as the parameter array, so args[0] is the thing id. A thing
    // with no keywords gives an empty result rather than an error.
    return worker.executeQuery("SELECT KEYWORDS FROM TBLKEYWORDS WHERE IDTHING = ?", args, null);  
  }

}
