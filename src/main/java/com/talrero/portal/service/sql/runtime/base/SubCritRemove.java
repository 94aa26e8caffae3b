/*
 * Deletes a single subscription criterion by its IDCRITERION and returns the number of rows
 * removed, which is 0 when no criterion has that id.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class SubCritRemove extends BaseStoredProcedure implements IStoredProcedure {

  @Override
  public String getName() {
    return "spSub_Crit_Remove";
  }

  @Override
  public String getPackageName() {
    return null;
  }

  @Override
  public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException,
      ServerBusyException, DeadlockException {
    // The id must arrive as an Integer; a Long or any other Number fails this cast before the
    // delete runs.
    Integer idCriterion = (Integer) args[0];
    int updated =
        worker.executeUpdate("DELETE FROM TBLSUBSCRIPTION WHERE IDCRITERION=?",
            new Object[] {idCriterion}, null);
    return updated;
  }

}
