/*
 * Copies every ACL row from TBLACL into TBLACL_T, turning the three integer bitmask columns for
 * granted, denied and exclusive rights into the string form of RightSet. Rows are read through the
 * given worker and written through a second worker in a single transaction that commits after the
 * last row. An error rolls back every copied row before it is rethrown. The method returns null
 * instead of a result set.
 */
package com.talrero.portal.service.sql.runtime.postgresql;

import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UpgradeAcl extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spUpgradeAcl";
    }

    public String getPackageName() {
        return null;
    }

    public ResultSet executeQuery(ISqlWorker worker, Object[] parameters) throws SQLException, ServerBusyException, DeadlockException {
        ResultSet rs = worker.executeQuery("SELECT IDTHING, IDTYPEPRINC, IDTHINGPRINC, GRANTED, DENIED, EXCLUSIVE_RIGHT FROM TBLACL");
        // The second worker is closed in the finally block on both the commit and the rollback
        // path.
        ISqlWorker updateWorker = DataManager.createWorker();
        try {
            updateWorker.beginTran();
            while (rs.next()) {
                Integer idThing = new Integer(rs.getInt(1));
                Integer idTypePrinc = new Integer(rs.getInt(2));
                Integer idThingPrinc = new Integer(rs.getInt(3));
                String granted = RightSet.fromBitMask(rs.getInt(4)).toString();
                String denied = RightSet.fromBitMask(rs.getInt(5)).toString();
                String exclusive_right = RightSet.fromBitMask(rs.getInt(6)).toString(); 

                updateWorker.executeUpdate(
                    "INSERT INTO TBLACL_T (IDTHING, IDTYPEPRINC, IDTHINGPRINC, GRANTED, DENIED, EXCLUSIVE_RIGHT) VALUES (?,?,?,?,?,?)",
                    new Object[] {idThing, idTypePrinc, idThingPrinc, granted, denied, exclusive_right}, null 
                );
            }
            updateWorker.commitTran();
        } catch (Exception e) {
            updateWorker.rollbackTran();
            throwException(e);
        } finally {
            updateWorker.close();
        }
        return null;
    }
}
