/*
 * Writes a new next-run time into the schedule row of one thing and returns the row count reported
 * by the worker.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class ScheduleSetNextTime extends BaseStoredProcedure implements IStoredProcedure {

  @Override
  public String getName() {
    return "spSchedule_setNextTime";
  }

  @Override
  public String getPackageName() {
    return null;
  }

  @Override
  public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException,
      ServerBusyException, DeadlockException {
    Integer idThing = (Integer) args[0];
    // Declared as Number so any boxed numeric time is accepted; it is bound first and the Integer
    // id second, matching the SET placeholder before the WHERE placeholder.
    Number dateTime = (Number) args[1];
    int updated =
        worker.executeUpdate("UPDATE TBLSCHEDULE SET TIMENEXT = ? WHERE IDTHING = ?",
            new Object[] {dateTime, idThing}, null);
    return updated;
  }

}
