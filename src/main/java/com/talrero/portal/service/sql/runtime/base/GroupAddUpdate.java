/*
 * Creates or updates a group keyed by its DN in one transaction and returns the group's item id.
 * An existing group only gets its email updated. A new group gets an item from spThingNew, using
 * the default xtype of the "group" type, plus a TBLGROUP row and a TBLREL_USER_GROUP row. Both
 * paths then set the name through spAddUpdateThingName, and any failure rolls back every step.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.system.PortalSystem;

import java.sql.ResultSet;
import java.sql.Types;

public class GroupAddUpdate    extends BaseStoredProcedure {

    public String getName() {
        return "spGroupAddUpdate";
    }

    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] types)  
            throws java.sql.SQLException, ServerBusyException, DeadlockException {
        String dn = (String) args[0];
        String name = (String) args[1];
        Number dateTime = (Number) args[2];
        String email = (String) args[3];

        Integer idThing = null;
        // The transaction opens before the DN lookup, so the check and the insert or update commit
        // or roll back together.
        worker.beginTran();

        try {
            ResultSet rs = worker.executeQuery(
                    "SELECT IDTHING FROM TBLGROUP WHERE DN = ?", new Object[] { dn }, null);
            if(rs.next()) {
                idThing = new Integer(rs.getInt(1));
                worker.executeUpdate(
                        "UPDATE TBLGROUP SET EMAIL = ? WHERE IDTHING = ?", 
                        new Object[] { email, idThing }, null);
            } else {
                IMetaContext mc = (
                		PortalSystem.getComponentProvider(IMetaManager.class, "meta")).getDefaultContext();
                int xtypeID = mc.getTypeService().getTypeFromName("group").getDefaultXType();
                // spThingNew hands back the new id as its single INTEGER out value, which is read
                // from rout[0].
                Object[] rout = worker.executeQueryProcOut(
                        "spThingNew", new Object[] { 
                            xtypeID, null, dateTime, Boolean.FALSE }, new int[] { Types.INTEGER }
                );

                idThing = (Integer) rout[0];

                worker.executeUpdate(
                        "INSERT INTO TBLGROUP (IDTHING, DN, EMAIL) VALUES (?, ?, ?)", 
                        new Object[] { idThing, dn, email}, null);

                // The new group is recorded in TBLREL_USER_GROUP against the fixed IDTHINGGROUP 4.
                worker.executeUpdate(
                        "INSERT INTO TBLREL_USER_GROUP (IDTHINGUSER, IDTHINGGROUP) VALUES (?, 4)",
                        new Object[] { idThing }, null);
            }
            // The name is written with language "en" for both new and existing groups.
            worker.executeUpdateProc("spAddUpdateThingName",
                    new java.lang.Object[] { idThing, name , null, "en" } );
            worker.commitTran();
        } catch(Exception e) {
            worker.rollbackTran();
            throwException(e);
        }
        return new Object[] { idThing };
    }

}
