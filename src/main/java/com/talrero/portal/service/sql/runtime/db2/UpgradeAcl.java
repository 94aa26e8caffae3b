/*
 * Copies every tblAcl row into TBLACL_T, turning the granted, denied and exclusive_right bit masks
 * into RightSet strings. Rows are read through the given worker, while the inserts run on a second
 * worker from DataManager inside one transaction that commits only after the last row. The method
 * returns null instead of a result set.
 */
package com.talrero.portal.service.sql.runtime.db2;

import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

// $protect language="JAVA"

public class UpgradeAcl extends BaseStoredProcedure implements IStoredProcedure {
    public UpgradeAcl() {
        // $protect start
        // $protect end
    }

    public String getName() {
        return "spUpgradeAcl";
    }

    public String getPackageName() {
        // $protect start
        return null;
        // $protect end
    }
    
    public ResultSet executeQuery(ISqlWorker worker, Object[] args) 
      throws SQLException, ServerBusyException, DeadlockException {
        // $protect start
	    ResultSet rs = worker.executeQuery("SELECT idThing, idTypePrinc, idThingPrinc, granted, denied, exclusive_right FROM tblAcl");
        ISqlWorker updateWorker = DataManager.createWorker();
        try{
        	updateWorker.beginTran();
		    while (rs.next()) {
		    	// SQL NULL in any of these columns reads as 0, so a null mask becomes the RightSet
		    	// of bit mask 0.
		    	Integer idThing = new Integer(rs.getInt(1));
		    	Integer idTypePrinc = new Integer(rs.getInt(2));
		    	Integer idThingPrinc = new Integer(rs.getInt(3));
		    	String granted = (RightSet.fromBitMask(rs.getInt(4)).toString());
		    	String denied = (RightSet.fromBitMask(rs.getInt(5)).toString());
		    	String exclusive = (RightSet.fromBitMask(rs.getInt(6)).toString());
		    	updateWorker.executeUpdate("INSERT INTO TBLACL_T (idThing, idTypePrinc, idThingPrinc, granted, denied, exclusive_right) VALUES (?,?,?,?,?,?)",
		    			new Object[]{idThing, idTypePrinc, idThingPrinc, granted, denied, exclusive}, null);
		    }
		    updateWorker.commitTran();
        }catch(Exception e){
        	// A failure on any row rolls back every insert made so far, and the second worker is
        	// closed in every case.
        	updateWorker.rollbackTran();
        	throwException(e);
        }finally{
        	updateWorker.close();
        }
		return null;
		// $protect end
    }
}
