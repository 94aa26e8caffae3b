/*
 * Inserts one subscription criterion row into TBLSUBSCRIPTION and returns the identity the
 * database generated for it. The statement text comes from getInsertSQL, whose 15 columns and 15
 * placeholders must stay aligned. executeQuery unpacks 15 positional arguments, reorders them into
 * column order, runs the insert on the worker, then asks that same worker for the last inserted
 * identity.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class SubCritAdd extends BaseStoredProcedure implements IStoredProcedure {

  @Override
  public String getName() {
    return "spSub_Crit_Add";
  }

  @Override
  public String getPackageName() {
    return null;
  }

  /**
   * Protected, so a subclass can supply a different statement. The status and recursive column
   * names are resolved through getFieldName, and there is exactly one placeholder per column, in
   * the listed order.
   */
  protected String getInsertSQL() {
    return "INSERT INTO TBLSUBSCRIPTION (  IDTHINGSUBSCRIPTION, " + getFieldName("STATUS")
        + ", IDTYPESUBSCRIBER, IDTHINGSUBSCRIBER, IDTARGETPROP, " + "DELIVERY, IDTHINGXTYPESOURCE, "
        + "IDTYPESOURCE, IDTHINGSOURCE, IDTHINGREL, ISFROM, OPERATION, IDTHINGCRIT, EVENTSTATUS, "
        + getFieldName("RECURSIVE") + " ) VALUES (" + "?," + // IDTHINGSUBSCRIPTION
        "?," + // STATUS
        "?," + // IDTYPESUBSCRIBER
        "?," + // IDTHINGSUBSCRIBER
        "?," + // IDTARGETPROP
        "?," + // DELIVERY
        "?," + // IDTHINGXTYPESOURCE
        "?," + // IDTYPESOURCE
        "?," + // IDTHINGSOURCE
        "?," + // IDTHINGREL
        "?," + // ISFROM
        "?," + // OPERATION
        "?," + // IDTHINGCRIT
        "?," + // EVENTSTATUS
        "?" + // RECURSIVE
        ")";
  }

  @Override
  public Object[] executeQuery(final ISqlWorker worker, final Object[] args, final int[] outputs)
      throws SQLException, ServerBusyException, DeadlockException {
    // The running index i fixes the expected argument order; the last three arguments are event
    // status, recursive, then criterion thing id.
    int i = 0;
    Integer idThingSub = (Integer) args[i++];
    Number status = (Number) args[i++];
    Number idTypeSubscriber = (Number) args[i++];
    Number idThingSubscriber = (Number) args[i++];
    Number idTargetProp = (Number) args[i++];
    Number delivery = (Number) args[i++];
    Number idXTypeSource = (Number) args[i++];
    Number idTypeSource = (Number) args[i++];
    Number idThingSource = (Number) args[i++];
    Number idThingRel = (Number) args[i++];
    Boolean isFrom = (Boolean) args[i++];
    Number operation = (Number) args[i++];
    Number eventStatus = (Number) args[i++];
    Boolean recursive = (Boolean) args[i++];
    Number idThingCrit = (Number) args[i++];
    // idThingCrit is moved ahead of eventStatus and recursive here because the INSERT lists
    // IDTHINGCRIT before EVENTSTATUS and RECURSIVE.
    worker.executeUpdate(getInsertSQL(), new Object[] { idThingSub, status, idTypeSubscriber,
        idThingSubscriber, idTargetProp, delivery, idXTypeSource, idTypeSource, idThingSource,
        idThingRel, isFrom, operation, idThingCrit, eventStatus, recursive }, null, true);

    // The identity is read right after the insert, from the same worker, and wrapped in a
    // one-element array.
    return new Object[] { worker.getLastInsertedIdentity() };
  }

}
