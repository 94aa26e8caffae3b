/*
 * Updates a thing's modification date and modifier, and also its creation date when one is
 * supplied, choosing between two prebuilt statements on each call.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

import org.apache.commons.lang3.ArrayUtils;

public class SetThingDates extends BaseStoredProcedure {

  public static final String NAME = "spSetThingDates";

  /**
   * The %s slot lets the optional CREATED assignment be spliced in ahead of MODIFIED; both
   * variants are formatted once, when the class loads.
   */
  private static final String UPDATE_SQL =
      "UPDATE TBLTHING SET %s MODIFIED = ?, IDTHINGMODIFIEDBY = ? WHERE IDTHING = ?";
  private static final String FULL_UPDATE = String.format(UPDATE_SQL, "CREATED = ?,");
  private static final String PARTIAL_UPDATE = String.format(UPDATE_SQL, "");

  @Override
  public String getName() {
    return "spSetThingDates";
  }

  @Override
  public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException,
      ServerBusyException, DeadlockException {
    // args must follow the full statement's placeholder order: created, modified, modifier id,
    // thing id. When created is null, ArrayUtils.remove returns a copy without index 0, leaving
    // the three values the partial statement expects.
    return args[0] != null ? worker.executeUpdate(FULL_UPDATE, args, null) : worker.executeUpdate(
        PARTIAL_UPDATE, ArrayUtils.remove(args, 0), null);
  }

}
