/*
 * Records which user holds a version lock, together with an end date, on the TBLVERSION rows keyed
 * by one thing id, and returns the updated row count.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class SetVersionLock extends BaseStoredProcedure implements IStoredProcedure {

  @Override
  public String getName() {
    return "spSetVersionLock";
  }

  @Override
  public String getPackageName() {
    return null;
  }

  @Override
  public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException,
      ServerBusyException, DeadlockException {
    Integer idThing = (Integer) args[0];
    Integer idThingUser = (Integer) args[1];
    Number dateTime = (Number) args[2];
    // The bound order is user, date, thing id, matching the two SET placeholders followed by the
    // WHERE placeholder. So args [5, 9, t] writes lock user 9 and end date t on thing 5.
    int updated =
        worker
            .executeUpdate(
                "UPDATE TBLVERSION SET IDTHINGUSERLOCK = ?, ENDDATE = ? WHERE IDTHING = ?",
                new Object[] {idThingUser, dateTime, idThing}, null);
    return updated;
  }

}
