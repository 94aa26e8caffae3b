/*
 * Lists the things owned by the id in args[0], optionally narrowed to the single type given in
 * args[1]. It returns the type link, id and flags as a result set.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ThingListOwned extends BaseStoredProcedure implements IStoredProcedure
{
  public String getName()        {return "spThingListOwned";}
  public String getPackageName() {return null;}
  // End getPackageName
  
  // executeQuery -----------------------------------------------------------
  public ResultSet executeQuery(ISqlWorker worker, Object[] args)  
    throws SQLException, ServerBusyException, DeadlockException
  {
    Integer     idThing  = (Integer)args[0];
    // Optional type filter; null or below 1 lists owned things of every type.
    Integer     idType   = args.length > 1 ? (Integer)args[1] : null;
    // The type is bound three times: once for the direct match, once compared with 1 through a
    // Boolean that is true only when no type was given, and once tested against 1. Example: type 3
    // passes only rows of type 3, while type 0 makes the last test true for every row.
    return worker.executeQuery("SELECT IDTHINGXTYPE, IDTHING, ISVERSIONED, ISINACTIVE, ISDELETED FROM TBLTHING WHERE IDTHINGOWNER = ? AND (IDTYPE = ? OR ? = 1 OR ? < 1)", 
                                 new Object[]{idThing, idType, new Boolean(idType == null), idType},
                                 null); 
  }
}
