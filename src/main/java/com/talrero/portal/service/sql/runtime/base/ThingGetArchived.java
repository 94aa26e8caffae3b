/*
 * Reads the stored state of one thing from TBLTHING: its type link, flags, owner, creation and
 * modification times, last modifier and ACL level. The inherited getRecord converts the first row
 * according to the given types.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ThingGetArchived extends BaseStoredProcedure implements IStoredProcedure
{
  public String getName()        {return "spThingGetArchived";}
  public String getPackageName() {return null;}
  // End getPackageName
  
  // executeQuery -----------------------------------------------------------
  public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types)  
    throws SQLException, ServerBusyException, DeadlockException
  {
    Integer     idThing  = (Integer)args[0];
    // Retrieve the record.
    ResultSet     rs  = worker.executeQuery("SELECT IDTHINGXTYPE,ISVERSIONED,ISINACTIVE," +
                                                "ISDELETED,IDTHINGOWNER,CREATED,MODIFIED," +
                                                "IDTHINGMODIFIEDBY,ACLLEVEL FROM TBLTHING " +
                                                  "WHERE IDTHING = ?",
                                                  new Object[]{idThing}, null);
    // Unlike the basics lookup, a missing id raises a plain SQLException rather than
    // ThingNotFoundException, so code that catches only the latter will not see this case.
    if (!rs.next())
        throw new SQLException("ThingID not found: " + idThing);
    return getRecord(worker, rs, types);
  }

}
