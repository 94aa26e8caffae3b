package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

// $protect language="JAVA"

/**
 * Returns thing update information:
 * <ol>
 * <li>Resource ID
 * <li>Version Id
 * <li>Update Type
 * <li>Id of a user who created update        
 * </ol>
 * 
 */               
public class VersionInfoLoad extends BaseStoredProcedure implements IStoredProcedure {
    public VersionInfoLoad() {
        // $protect start
        // $protect end
    }

    public String getName() {
        return "spVersionInfoLoad";
    }

    public String getPackageName() {
        // $protect start
        return null;
        // $protect end
    }
    
    /**
     * Reads one version row for args[0]; the returned array follows the column order of the
     * select, ending with IDTHINGSERVICE.
     */
    public Object[] executeQuery(ISqlWorker worker, Object[] args,int types[]) 
      throws SQLException, ServerBusyException, DeadlockException {
        // $protect start
		Integer idThing = (Integer) args[0];

		ResultSet rs=worker.executeQuery(
	      "SELECT RESOURCEID, VERSIONID, UPDATETYPE, UPDATEID, IDTHINGUSERLOCK, ENDDATE, IDTHINGSERVICE FROM TBLVERSION WHERE IDTHING = ?",
	      new Object[]{idThing}, null);
		// A missing row is reported as an exception, never as an empty result, so callers must
		// catch it to test for existence.
		if(!rs.next()){
		    throw new SQLException("Version not found: " + idThing);
		}
        // Only the first row is read; IDTHING is expected to pick at most one.
        return getRecord(worker,rs,types);
		// $protect end
    }
}
