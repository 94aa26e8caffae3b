/*
 * Lists the services of one class by joining TBLSERVICE to TBLTHING on IDTHING. It returns the
 * same columns as the unfiltered service list, ordered by id.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ServiceListByType extends BaseStoredProcedure implements IStoredProcedure {

  @Override
  public String getName() {
    return "spServiceListByType";
  }

  @Override
  public String getPackageName() {
    return null;
  }

  @Override
  public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException,
      ServerBusyException, DeadlockException {
    // The first argument must be a String or null; any other type fails here with
    // ClassCastException before the query runs. In standard SQL, a null binds as CLASS = NULL and
    // matches no rows.
    String type = (String) args[0];
    return worker
        .executeQuery(
            "SELECT IDTHINGXTYPE, S.IDTHING, ISVERSIONED, ISINACTIVE, ISDELETED FROM TBLSERVICE S INNER JOIN TBLTHING T ON S.IDTHING=T.IDTHING WHERE CLASS = ? ORDER BY S.IDTHING",
            new Object[] {type}, null);
  }

}
