/*
 * Reassigns a thing to another owner by writing IDTHINGOWNER in TBLTHING and returns the updated
 * row count.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class SetOwner extends BaseStoredProcedure implements IStoredProcedure {

  @Override
  public String getName() {
    return "spSetOwner";
  }

  @Override
  public String getPackageName() {
    return null;
  }

  @Override
  public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException,
      ServerBusyException, DeadlockException {
    Integer idThing = (Integer) args[0];
    Integer idThingOwner = (Integer) args[1];
    // The owner id is bound first for the SET clause and the thing id second for the WHERE clause,
    // the reverse of the argument order. So args [10, 7] gives thing 10 the owner 7.
    int updated =
        worker.executeUpdate("UPDATE TBLTHING SET IDTHINGOWNER = ? WHERE IDTHING = ?", new Object[] {
            idThingOwner, idThing}, null);
    return updated;
  }

}
