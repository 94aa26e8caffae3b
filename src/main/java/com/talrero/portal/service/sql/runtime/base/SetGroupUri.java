/*
 * Stores a distinguished-name string in the DN column of the group row with the given id and
 * returns the number of rows changed.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class SetGroupUri extends BaseStoredProcedure implements IStoredProcedure {

  @Override
  public String getName() {
    return "spSetGroupUri";
  }

  @Override
  public String getPackageName() {
    return null;
  }

  @Override
  public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException,
      ServerBusyException, DeadlockException {
    Integer idThingGroup = (Integer) args[0];
    String dn = (String) args[1];
    // Arguments arrive as id then dn but are bound as dn then id, matching the SET placeholder
    // before the WHERE placeholder. An unknown id updates nothing and yields 0.
    int updated =
        worker.executeUpdate("UPDATE TBLGROUP SET DN = ? WHERE IDTHING = ?", new Object[] {dn,
            idThingGroup}, null);
    return updated;
  }

}
