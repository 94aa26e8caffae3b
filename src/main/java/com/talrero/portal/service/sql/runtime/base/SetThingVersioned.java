/*
 * Marks a thing as versioned in TBLTHING and flags every container relation in which it is the
 * item, doing both inside one worker transaction.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class SetThingVersioned extends BaseStoredProcedure implements IStoredProcedure {

  @Override
  public String getName() {
    return "spSetThingVersioned";
  }

  @Override
  public String getPackageName() {
    return null;
  }

  @Override
  public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException,
      ServerBusyException, DeadlockException {
    Integer idThing = (Integer) args[0];
    // The transaction keeps the two updates together. If either throws, rollbackTran undoes both
    // before the exception is handed to throwException.
    worker.beginTran();
    int updated = 0;
    try {
      updated =
          worker.executeUpdate("UPDATE TBLTHING SET ISVERSIONED = 1 WHERE IDTHING = ?",
              new Object[] {idThing}, null);
      worker.executeUpdate("UPDATE TBLREL_CONTAINER SET ISVERSIONEDITEM = 1 WHERE IDTHINGITEM = ?",
          new Object[] {idThing}, null);
      worker.commitTran();
    } catch (Exception e) {
      worker.rollbackTran();
      throwException(e);
    }
    // Only the TBLTHING row count is returned; the number of container rows changed is discarded.
    return updated;
  }

}
