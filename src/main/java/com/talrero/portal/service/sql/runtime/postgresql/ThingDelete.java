/*
 * Marks a thing and all its descendants through container relations of kind 5 or 6 as deleted. It
 * builds the same level-by-level id set in the session temporary table TMP_CHILD. Then, in one
 * transaction, it removes relation rows of kinds 5 through 8 that hold any collected thing as item
 * and flags the things deleted and not inactive, stamped with the given time. A failure rolls back
 * and is rethrown through throwException.
 */
package com.talrero.portal.service.sql.runtime.postgresql;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;

public class ThingDelete extends BaseStoredProcedure implements IStoredProcedure {

    public String getName() {
        return "spThingDelete";
    }

    public String getPackageName() {
        return null;
    }

    public int executeUpdate(ISqlWorker worker, Object[] parameters) throws SQLException, ServerBusyException, DeadlockException {
        Integer idThing = (Integer)parameters[0];
        // The modification timestamp comes from index 5; indexes 1 to 4 are not read.
        Number ts = (Number)parameters[5];
        try {
            worker.executeUpdate("DELETE FROM TMP_CHILD");
        } catch (SQLException e) {
            worker.executeUpdate("CREATE TEMPORARY TABLE TMP_CHILD (ID INT, DONE INT)");
        }
        worker.executeUpdate("INSERT INTO TMP_CHILD VALUES(?,0)", new Object[]{ idThing }, null);
        worker.beginTran();
        int param = 0;
        try {
        int iRes;
        // collect all descendants level by level until no new rows are added
        do {
            
            iRes = worker.executeUpdate(
                "INSERT INTO TMP_CHILD SELECT DISTINCT IDTHINGITEM, {0} FROM TMP_CHILD A INNER JOIN TBLREL_CONTAINER B ON A.ID = B.IDTHINGCONTAINER WHERE A.DONE = ? AND (B.IDTHINGREL = 5 OR B.IDTHINGREL = 6) AND IDTHINGITEM NOT IN (SELECT ID FROM TMP_CHILD)", 
                new Object[] { new Integer(param) }, new Object[] { String.valueOf(param+1) });
            ++param;
        } while (iRes != 0);
        
        // The relation rows are removed rather than flagged, so afterwards no walk from the root
        // reaches the collected things through kinds 5 to 8.
        worker.executeUpdate("DELETE FROM TBLREL_CONTAINER WHERE IDTHINGITEM IN (SELECT ID FROM TMP_CHILD) AND IDTHINGREL BETWEEN 5 AND 8");
        
        worker.executeUpdate("UPDATE TBLTHING SET ISINACTIVE = 0, ISDELETED=1, MODIFIED=? WHERE IDTHING IN (SELECT ID FROM TMP_CHILD)", 
                new Object[] { ts }, null);
        
        worker.commitTran();
  	    } catch (Exception e) {
  	        worker.rollbackTran();
  	        throwException(e);
  	    }
  	    return 0;
    }
    
}
