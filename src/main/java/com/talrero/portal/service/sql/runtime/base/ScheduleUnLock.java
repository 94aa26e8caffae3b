/*
 * Releases a schedule lock by moving one thing's schedule row from status 2 back to status 1 and
 * clearing its lock time.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class ScheduleUnLock extends BaseStoredProcedure implements IStoredProcedure {

  @Override
  public String getName() {
    return "spSchedule_unlock";
  }

  @Override
  public String getPackageName() {
    return null;
  }

  @Override
  public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException,
      ServerBusyException, DeadlockException {
    Integer idThing = (Integer) args[0];
    // The status column name comes from getFieldName. The status 2 condition makes the release
    // conditional: a row already at status 1 is left unchanged and the call returns 0 instead of
    // 1.
    int updated =
        worker.executeUpdate(
            "UPDATE TBLSCHEDULE SET " + getFieldName("STATUS")
                + " = 1, TIMELOCKED = NULL WHERE IDTHING = ? AND " + getFieldName("STATUS")
                + " = 2", new Object[] {idThing}, null);
    return updated;
  }

}
