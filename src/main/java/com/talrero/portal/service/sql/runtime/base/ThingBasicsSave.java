/*
 * Rewrites the owner, ACL level and style references of the TBLTHING row whose id is in args[0].
 * It passes back the row count from the worker unchanged.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class ThingBasicsSave extends BaseStoredProcedure implements IStoredProcedure
{
  public String getName()        {return "spThingBasicsSave";}
  public String getPackageName() {return null;}
  // End getPackageName
  
  // executeUpdate ---------------------------------------------------------
  @Override
  public int executeUpdate(ISqlWorker worker, Object[] args)
      throws SQLException, ServerBusyException, DeadlockException {
    Integer     idThing       = (Integer)args[0];
    Integer     idThingOwner  = (Integer)args[1];
    Integer     idAclLevel    = (Integer)args[2];
    Integer     idThingStyle  = (Integer)args[3];

    // The id goes last in the parameter array because the WHERE placeholder follows the three SET
    // placeholders. Reordering one side without the other would write the values into the wrong
    // columns.
    int updated = worker.executeUpdate("UPDATE TBLTHING SET IDTHINGOWNER = ?, ACLLEVEL = ?, IDTHINGSTYLE = ? WHERE IDTHING = ?",
                                       new Object[]{idThingOwner, idAclLevel, idThingStyle, idThing}, null);      

    return updated;
  }

}
