/*
 * Lists the criteria of one subscription from TBLSUBSCRIPTION, ordered by criterion id.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SubCritList extends BaseStoredProcedure implements IStoredProcedure {

  @Override
  public String getName() {
    return "spSub_Crit_list";
  }

  @Override
  public String getPackageName() {
    return null;
  }

  @Override
  public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException,
      ServerBusyException, DeadlockException {
    Integer idThing = (Integer) args[0];
    // Rows whose OPERATION is -1 are left out. For subscription 42, a criterion with operation 3
    // is returned and one with operation -1 is not.
    return worker
        .executeQuery(
            "SELECT IDCRITERION, IDTHINGREL, ISFROM, OPERATION, IDTHINGCRIT, EVENTSTATUS "
                + "FROM   TBLSUBSCRIPTION WHERE  IDTHINGSUBSCRIPTION = ? AND        OPERATION <> -1 ORDER BY IDCRITERION",
            new Object[] {idThing}, null);
  }

}
