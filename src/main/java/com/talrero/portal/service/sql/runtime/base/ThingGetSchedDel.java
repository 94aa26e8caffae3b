/*
 * Hands back a result set of every thing flagged deleted, sorted by a fixed ranking of type ids.
 * Reading and closing the result set is left to the caller.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ThingGetSchedDel extends BaseStoredProcedure implements IStoredProcedure
{
  public String getName()        {return "spThingGetSchedDel";}
  public String getPackageName() {return null;}
  // End getPackageName
  
  // executeQuery -----------------------------------------------------------
  public ResultSet executeQuery(ISqlWorker worker, Object[] args)  
    throws SQLException, ServerBusyException, DeadlockException
  {
    // The CASE ranks type 9 first (0) and unlisted types by their own number. Types 7, 11, 8, 3,
    // 2, 5 and 6 follow in that order (995 to 1001), and ties are broken by IDTHINGXTYPE. Example:
    // types 5, 4 and 9 sort as 9, then 4, then 5. An unlisted type above 994 would mix in among
    // the listed ones.
    return worker.executeQuery(
             "    SELECT IDTHINGXTYPE, IDTHING, ISVERSIONED, ISINACTIVE, ISDELETED, IDTYPE FROM TBLTHING " +
             "WHERE ISDELETED = 1 " +
             "ORDER BY CASE WHEN IDTYPE = 9 THEN 0 " +
               "      WHEN IDTYPE = 7 THEN 995 " +
               "    WHEN IDTYPE = 11 THEN 996 " +
               "   WHEN IDTYPE = 8 THEN 997 " +
               "    WHEN IDTYPE = 3 THEN 998 " +
               "    WHEN IDTYPE = 2 THEN 999 " +
               "    WHEN IDTYPE = 5 THEN 1000 " +
               "   WHEN IDTYPE = 6 THEN 1001 " +
               "   ELSE IDTYPE END, IDTHINGXTYPE", 
             null, null);
  }                                            

}
