/*
 * Writes a UUID onto a user or a group found by its distinguished name, in a single-statement
 * transaction, with the third argument choosing the table.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class SetUserGroupUUID extends BaseStoredProcedure implements IStoredProcedure {

  @Override
  public String getName() {
    return "spSetUserGroupUUID";
  }

  @Override
  public String getPackageName() {
    return null;
  }

  @Override
  public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException,
      ServerBusyException, DeadlockException {
    String UUID = (String) args[0];
    String DN = (String) args[1];
    int type = 0;
    // Unboxing the Integer here means a null third argument throws NullPointerException before any
    // transaction is opened.
    type = (Integer) args[2];
    worker.beginTran();
    try {
      // Type 0 selects TBLUSER; every other value, such as 1 or -1, selects TBLGROUP.
      if (type == 0) {
        worker.executeUpdate("UPDATE TBLUSER SET UUID = ? WHERE DN = ?", new Object[] {UUID, DN},
            null);
      } else {
        worker.executeUpdate("UPDATE TBLGROUP SET UUID = ? WHERE DN = ?", new Object[] {UUID, DN},
            null);
      }
      worker.commitTran();
    } catch (Exception e) {
      worker.rollbackTran();
      throwException(e);
    }

    // The result is 1 however many rows matched the DN, including none.
    return 1;
  }

}
