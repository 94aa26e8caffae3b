/*
 * Lists the things whose IDTHINGXTYPE equals one value, returning IDTHINGXTYPE and IDTHING sorted
 * by IDTHING.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

// $protect language="JAVA"

public class XTypeListIDs extends BaseStoredProcedure implements IStoredProcedure {
    public XTypeListIDs() {
        // $protect start
        // $protect end
    }

    public String getName() {
        return "spXTypeListIDs";
    }

    public String getPackageName() {
        // $protect start
        return null;
        // $protect end
    }
    
    /**
     * args goes through unchanged as the bind values, so it must supply one value for the single
     * placeholder.
     */
    public ResultSet executeQuery(ISqlWorker worker, Object[] args) 
      throws SQLException, ServerBusyException, DeadlockException {
        // $protect start
	    ResultSet rs=worker.executeQuery("SELECT IDTHINGXTYPE, IDTHING FROM TBLTHING "+
	        "        WHERE IDTHINGXTYPE = ? "+
        	"        ORDER BY IDTHING",
        	args, null);
        // The result set is returned open, and the caller reads and closes it.
        return rs;
	    // $protect end
    }
}
