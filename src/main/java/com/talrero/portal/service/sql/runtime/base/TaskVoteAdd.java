/*
 * Inserts one vote row into TBLTASKVOTE. It reads the task id, timestamp, user id and status from
 * the positional args array and returns the row count the worker reports.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class TaskVoteAdd extends BaseStoredProcedure {

  public String getName() {
    return "spTaskVoteAdd";
  }

  @Override
  public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException {
    Integer     idTask        = (Integer)args[0];
    Long        timestamp     = (Long)args[1];
    Integer     idThingUser   = (Integer)args[2];
    Integer     status        = (Integer)args[3];    
    
    // The status column name comes from the inherited getFieldName rather than being written
    // literally. The four values are still bound as parameters in the same order as the column
    // list.
    return worker.executeUpdate("INSERT INTO TBLTASKVOTE (TASKID, TIMESTAMP, USERID, " + getFieldName("STATUS") + ") VALUES (?,?,?,?)",
                                new Object[]{idTask,timestamp,idThingUser,status},null);

  }
}
