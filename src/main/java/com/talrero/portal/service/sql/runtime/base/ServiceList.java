/*
 * Lists the things whose IDTYPE equals 12, ordered by id, and returns the worker's ResultSet of
 * identity columns and state flags.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ServiceList extends BaseStoredProcedure implements IStoredProcedure {

  @Override
  public String getName() {
    return "spServiceList";
  }

  @Override
  public String getPackageName() {
    return null;
  }

  @Override
  public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException,
      ServerBusyException, DeadlockException {
    // No parameters are bound, so args is never read and may be empty or null.
    return worker
        .executeQuery("SELECT IDTHINGXTYPE, IDTHING, ISVERSIONED, ISINACTIVE, ISDELETED FROM TBLTHING WHERE IDTYPE = 12 ORDER BY IDTHING");
  }

}
