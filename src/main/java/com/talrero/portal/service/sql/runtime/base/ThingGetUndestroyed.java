/*
 * Hands back a result set of every thing flagged both inactive and deleted, with its type link, id
 * and flags. Things soft-deleted by the delete procedure have ISINACTIVE cleared, so they are not
 * listed.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ThingGetUndestroyed extends BaseStoredProcedure implements IStoredProcedure
{
  public String getName()        {return "spThingGetUndestroyed";}
  public String getPackageName() {return null;}
  // End getPackageName
  
  // executeQuery -----------------------------------------------------------
  public ResultSet executeQuery(ISqlWorker worker, Object[] args)  
    throws SQLException, ServerBusyException, DeadlockException
  {
    // This call passes no parameter or substitution arrays, so args is not used.
    return worker.executeQuery("SELECT IDTHINGXTYPE, IDTHING, ISVERSIONED, ISINACTIVE, ISDELETED " +
                                 "FROM TBLTHING WHERE ISINACTIVE=1 AND ISDELETED=1");          
  }
}
