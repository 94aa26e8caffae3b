/*
 * Overwrites every field of one existing subscription criterion in TBLSUBSCRIPTION, found by
 * IDCRITERION, and returns the updated row count. The 15 arguments are read by position, and the
 * criterion id read first is bound last to fill the WHERE placeholder.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

public class SubCritUpdate extends BaseStoredProcedure implements IStoredProcedure {

  @Override
  public String getName() {
    return "spSub_Crit_Update";
  }

  @Override
  public String getPackageName() {
    return null;
  }

  @Override
  public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException,
      ServerBusyException, DeadlockException {
    // The argument layout matches the criterion insert, except that index 0 holds the criterion id
    // rather than the subscription id. IDTHINGSUBSCRIPTION is not in the SET list, so the owning
    // subscription never changes.
    Integer idCriterion = (Integer) args[0];
    Number status = (Number) args[1];
    Number idTypeSubscriber = (Number) args[2];
    Number idThingSubscriber = (Number) args[3];
    Number idTargetProp = (Number) args[4];
    Number delivery = (Number) args[5];
    Number idXTypeSource = (Number) args[6];
    Number idTypeSource = (Number) args[7];
    Number idThingSource = (Number) args[8];
    Number idThingRel = (Number) args[9];
    Boolean isFrom = (Boolean) args[10];
    Number operation = (Number) args[11];
    Number eventStatus = (Number) args[12];
    Boolean recursive = (Boolean) args[13];
    Number idThingCrit = (Number) args[14];
    // The status and recursive column names come from getFieldName. The bound array follows the
    // SET order exactly, with IDTHINGCRIT last before the WHERE id, so its element order must
    // change whenever a SET clause is added or moved.
    int updated =
        worker.executeUpdate(
            "UPDATE TBLSUBSCRIPTION SET     "
                + getFieldName("STATUS")
                + "             = ? ,     IDTYPESUBSCRIBER   = ?  ,     IDTHINGSUBSCRIBER  = ? ,     IDTARGETPROP       = ?      ,     DELIVERY           = ?   ,     IDTHINGXTYPESOURCE = ?     ,     IDTYPESOURCE       = ?      ,     IDTHINGSOURCE      = ?     ,     IDTHINGREL         = ?        ,     ISFROM             = ?            ,     OPERATION          = ?         ,     EVENTSTATUS        = ?       , "
                + getFieldName("RECURSIVE")
                + " = ?  ,     IDTHINGCRIT        = ? WHERE IDCRITERION = ?", new Object[] { status,
                idTypeSubscriber, idThingSubscriber, idTargetProp, delivery, idXTypeSource,
                idTypeSource, idThingSource, idThingRel, isFrom, operation, eventStatus, recursive,
                idThingCrit, idCriterion }, null);
    return updated;
  }

}
