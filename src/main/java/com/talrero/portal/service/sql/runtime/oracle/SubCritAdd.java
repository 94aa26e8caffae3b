/*
 * Adds one criterion row to an existing subscription and returns the new criterion id. It draws
 * the id from the SEQ_IDCRITERION sequence, then inserts a TBLSUBSCRIPTION row built from that id
 * and the fifteen positional parameters. Unlike SubNew it opens no transaction of its own, so the
 * sequence read and the insert run in whatever transaction the caller's worker holds.
 */
package com.talrero.portal.service.sql.runtime.oracle;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SubCritAdd extends BaseStoredProcedure implements IStoredProcedure {

    public SubCritAdd() {
    }

    public String getName() {
        return "spSub_Crit_Add";
    }

    public String getPackageName() {
        return null;
    }

    public Object[] executeQuery(ISqlWorker sqlWorker, Object[] params, int[] outTypes)
            throws SQLException, ServerBusyException, DeadlockException {
        // params[0] must be an Integer, params[10] and params[13] Booleans and the rest Numbers; a
        // value of another type fails with a ClassCastException before any SQL runs.
        Integer idThingSub = (Integer) params[0];
        Number status = (Number) params[1];
        Number idTypeSubscriber = (Number) params[2];
        Number idThingSubscriber = (Number) params[3];
        Number idTargetProp = (Number) params[4];
        Number delivery = (Number) params[5];
        Number idXTypeSource = (Number) params[6];
        Number idTypeSource = (Number) params[7];
        Number idThingSource = (Number) params[8];
        Number idThingRel = (Number) params[9];
        Boolean isFrom = (Boolean) params[10];
        Number operation = (Number) params[11];
        Number eventStatus = (Number) params[12];
        Boolean recursive = (Boolean) params[13];
        Number idThingCrit = (Number) params[14];

        ResultSet rs = sqlWorker.executeQuery("SELECT SEQ_IDCRITERION.NEXTVAL FROM DUAL");
        rs.next();
        int idCriterion = rs.getInt(1);

        // The column order differs from the parameter order: eventStatus (params[12]) is bound
        // after idThingCrit (params[14]), to match IDTHINGCRIT before EVENTSTATUS in the column
        // list. Keep both lists aligned when adding a column.
        sqlWorker.executeUpdate("INSERT INTO TBLSUBSCRIPTION "+
                     "     ( "+
                     "       IDCRITERION, IDTHINGSUBSCRIPTION, STATUS, IDTYPESUBSCRIBER, IDTHINGSUBSCRIBER, "+
                     "       IDTARGETPROP, DELIVERY, "+
                     "       IDTHINGXTYPESOURCE, IDTYPESOURCE, IDTHINGSOURCE, IDTHINGREL, "+
                     "       ISFROM, OPERATION, IDTHINGCRIT, EVENTSTATUS, RECURSIVE "+
                     "     ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                     new Object[] {
                     idCriterion, idThingSub, status, idTypeSubscriber, idThingSubscriber,
                     idTargetProp, delivery, idXTypeSource, idTypeSource, idThingSource, idThingRel,
                     isFrom, operation, idThingCrit, eventStatus, recursive
                     },
                     null
                     );

        // The caller gets a one-element array holding the criterion id drawn above.
        return new Object[] {idCriterion};
    } // executeQuery

} // SubCritAdd
