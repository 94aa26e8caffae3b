/*
 * Copies every ACL entry from TBLACL into TBLACL_T, turning the three integer bitmask columns into
 * RightSet strings. Rows are read through the caller's worker. Inserts go through a second worker
 * from DataManager.createWorker inside its own transaction, so the whole copy commits or rolls
 * back as one. The second worker is closed at the end. The method returns null on every path that
 * returns normally.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.DataManager;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UpgradeAcl extends BaseStoredProcedure implements IStoredProcedure
{

    public String getName()
    {
        return "spUpgradeAcl";
    }

    public String getPackageName()
    {
        return null;
    }

    public ResultSet executeQuery(ISqlWorker worker, Object[] args) 
        throws SQLException, ServerBusyException, DeadlockException
    {
        ResultSet rs = worker.executeQuery(
            "SELECT IDTHING, IDTYPEPRINC, IDTHINGPRINC, GRANTED, DENIED, EXCLUSIVE FROM TBLACL"
        );
        // This worker is created here and owned by this method; the finally block closes it on
        // every exit.
        ISqlWorker updateWorker = DataManager.createWorker();
        try
        {
            updateWorker.beginTran();
            while(rs.next())
            {
                Integer idThing = new Integer(rs.getInt(1));
                Integer idTypePrinc = new Integer(rs.getInt(2));
                Integer idThingPrinc = new Integer(rs.getInt(3));
                // Each mask is turned into text by RightSet.fromBitMask followed by toString, and
                // the same is done for DENIED and EXCLUSIVE. The stored string is whatever form
                // RightSet produces.
                String granted = RightSet.fromBitMask(rs.getInt(4)).toString();
                String denied = RightSet.fromBitMask(rs.getInt(5)).toString();
                String exclusive = RightSet.fromBitMask(rs.getInt(6)).toString();
                updateWorker.executeUpdate(
                    "INSERT INTO TBLACL_T (IDTHING, IDTYPEPRINC, IDTHINGPRINC, GRANTED, DENIED, EXCLUSIVE) VALUES (?,?,?,?,?,?)",
                    new Object[] { idThing, idTypePrinc, idThingPrinc, granted, denied, exclusive }, null
                );
            }
            // The commit happens only after the loop has inserted every source row, so a failure
            // on any row leaves TBLACL_T without any of this run's rows.
            updateWorker.commitTran();
        }
        catch (Exception e)
        {
            updateWorker.rollbackTran();
            throwException(e);
            // This line runs only if throwException returns instead of throwing.
            return null;
        }
        finally
        {
            // The worker is closed after the commit or the rollback, so its transaction is already
            // finished when it closes.
            updateWorker.close();
        }
        return null;
    }
}
