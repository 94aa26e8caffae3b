/*
 * Finds the subscriptions that have a criterion pointing at a given source thing and returns each
 * subscription's identity and state flags from TBLTHING.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SubEvSrcSubList extends BaseStoredProcedure implements IStoredProcedure {

  @Override
  public String getName() {
    return "spSub_EvSrcSub_list";
  }

  @Override
  public String getPackageName() {
    return null;
  }

  @Override
  public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException,
      ServerBusyException, DeadlockException {
    Integer idThing = (Integer) args[0];
    // DISTINCT collapses repeats, so a subscription with three criteria on source 7 appears only
    // once.
    return worker
        .executeQuery(
            "SELECT DISTINCT T.IDTHINGXTYPE, T.IDTHING, T.ISVERSIONED, T.ISINACTIVE, T.ISDELETED FROM TBLSUBSCRIPTION S INNER JOIN TBLTHING T ON S.IDTHINGSUBSCRIPTION = T.IDTHING WHERE  IDTHINGSOURCE = ?",
            new Object[] {idThing}, null);
  }

}
