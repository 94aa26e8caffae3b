/*
 * Deletes the vote rows of one task from TBLTASKVOTE, using the task id in args[0], and returns
 * the row count the worker reports.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class TaskVoteRemove extends BaseStoredProcedure {

  public String getName() {
    return "spTaskVoteRemove";
  }

  @Override
  public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
    Integer     idTask        = (Integer)args[0];
    // No user filter is applied, so the votes of all users on that task are removed together.
    return worker.executeUpdate("DELETE FROM TBLTASKVOTE WHERE TASKID = ?",
                                new Object[]{idTask},null);
  }

}
