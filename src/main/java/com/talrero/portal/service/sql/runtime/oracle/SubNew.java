/*
 * Creates a new, empty subscription inside one transaction. It creates a thing of the
 * 'subscription' type's default XType through spThingNew and draws a criterion id from
 * SEQ_IDCRITERION. It then inserts a TBLSUBSCRIPTION row linking the two, with only the operation
 * and the recursive flag set, and returns the new thing id and the criterion id.
 */
package com.talrero.portal.service.sql.runtime.oracle;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * spSub_New
 */
public class SubNew extends BaseStoredProcedure {
    public String getName() {
        return "spSub_New";
    }

    /**
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#executeQuery(ISqlWorker, Object[], int[])
     */
    public Object[] executeQuery(
            ISqlWorker sqlWorker,
            Object[] params,
            int[] outTypes)
            throws SQLException, ServerBusyException, DeadlockException {
        Number dateTime = (Number) params[0];
        Integer idThingOwner = (Integer) params[1];
        Boolean recursive = (Boolean) params[2];

        ResultSet rs = null;
		int idThingSub = 0;
		int idThingXType = 0;
		int idCriterion = 0;
        sqlWorker.beginTran();
        try {
			IMetaContext mc = PortalSystem.getComponentProvider(IMetaManager.class, "meta").getDefaultContext();
            // The XType is resolved from the meta component on each call, inside the try, so a
            // failed lookup also goes through the rollback path.
            idThingXType = mc.getTypeService().getTypeFromName("subscription").getDefaultXType();
            Object[] rout = sqlWorker.executeQueryProcOut(
                "spThingNew",
                new Object[] {
                    idThingXType, idThingOwner, dateTime, Boolean.FALSE},
                new int[] {4});
			
			// The single out value of spThingNew is the new thing id and must come back as an
			// Integer.
			idThingSub = ((Integer)rout[0]).intValue();

            rs = sqlWorker.executeQuery("SELECT SEQ_IDCRITERION.NEXTVAL FROM DUAL");
            rs.next();
            idCriterion = rs.getInt(1);
            
            sqlWorker.executeUpdate(
                    "INSERT INTO TBLSUBSCRIPTION "
                        + "(IDCRITERION, IDTHINGSUBSCRIPTION, OPERATION, RECURSIVE) VALUES (?, ?, -1, ?)",
                        new Object[] { new Integer(idCriterion), new Integer(idThingSub), recursive },
                    null);

            sqlWorker.commitTran();
        } catch (Exception e) {
            sqlWorker.rollbackTran();
            throwException(e);
        }
        return new Object[] { new Integer(idThingSub), new Integer(idCriterion) };
    }
}
