/*
 * Reads the core record of one thing from TBLTHING, together with selected columns of its owner
 * and style things, which are joined through IDTHINGOWNER and IDTHINGSTYLE. The inherited
 * getRecord converts the first row using the caller's outTypes. An unknown id raises
 * ThingNotFoundException.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.exception.ThingNotFoundException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ThingBasics extends BaseStoredProcedure implements IStoredProcedure
{
  public String getName()        {return "spThingBasics";}
  public String getPackageName() {return null;}
  // End getPackageName
  
  // executeQuery -----------------------------------------------------------
  public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] outTypes)  
    throws SQLException, ServerBusyException, DeadlockException
  {
    Integer     idThing  = (Integer)args[0];
    // Retrieve the record.
    ResultSet rs = null;
    Object[] ret =null;
      try
      {
        // Both joins are outer, so a thing without an owner or style still yields a row, with the
        // O and S columns null. getRecord receives the columns in exactly this order.
        rs = worker.executeQuery("SELECT T.IDTYPE, T.IDTHINGXTYPE, T.ISVERSIONED, T.ISINACTIVE, T.ISDELETED, O.IDTHINGXTYPE, O.IDTHING, O.ISVERSIONED, O.ISINACTIVE, O.ISDELETED, T.ACLLEVEL, S.IDTHINGXTYPE, S.IDTHING " +
                         "FROM TBLTHING T " + 
                          "LEFT OUTER JOIN TBLTHING O ON T.IDTHINGOWNER = O.IDTHING " + 
                          "LEFT OUTER JOIN TBLTHING S ON T.IDTHINGSTYLE = S.IDTHING WHERE T.IDTHING = ?",
                          new Object[]{idThing},null);               
        // An empty result means no thing has that id. Otherwise only the first row is read.
        if (!rs.next())
            throw new ThingNotFoundException("ThingID not found: " + idThing);
        ret = getRecord(worker, rs, outTypes);
      }
      finally
      {
        // Closing in finally releases the result set whether getRecord succeeds or the not-found
        // exception is thrown.
        if (rs !=null) rs.close();
      }
      return ret;                                     
  }
  // end of class ThingBasics
}
