/*
 * Stores a distinguished-name string in the DN column of the user row with the given id and
 * returns the number of rows changed.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class SetUserUri extends BaseStoredProcedure implements IStoredProcedure {

  @Override
  public String getName() {
    return "spSetUserUri";
  }

  @Override
  public String getPackageName() {
    return null;
  }

  @Override
  public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException,
      ServerBusyException, DeadlockException {
    Integer idThingUser = (Integer) args[0];
    String dn = (String) args[1];
    // Arguments are read as id then dn but bound as dn then id, matching the SET-before-WHERE
    // placeholders. A non-Integer first argument fails the cast before any SQL runs.
    int updated =
        worker.executeUpdate("UPDATE TBLUSER SET DN = ? WHERE IDTHING = ?", new Object[] {dn,
            idThingUser}, null);
    return updated;
  }

}
