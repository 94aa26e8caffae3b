/*
 * Writes the version row of one thing in TBLVERSION as an upsert: it looks for a row by IDTHING,
 * closes that lookup, then either updates the other five columns or inserts a full row. Arguments
 * arrive by position as idThing, resourceID, versionID, updateType, updateID and idThingService,
 * and the affected row count is returned.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

// $protect language="JAVA"

/**
 * Adds thing update information:
 * 
 * <ol>
 * <li>Resource ID
 * <li>Version Id
 * <li>Update Type
 * <li>Id of a user who created update        
 * </ol>
 */     
public class VersionInfoAddUpdate extends BaseStoredProcedure implements IStoredProcedure {
    public VersionInfoAddUpdate() {
        // $protect start
        // $protect end
    }

    public String getName() {
        return "spVersionInfoAddUpdate";
    }

    public String getPackageName() {
        // $protect start
        return null;
        // $protect end
    }
    
    public int executeUpdate(ISqlWorker worker, Object[] args) 
      throws SQLException, ServerBusyException, DeadlockException {
        // $protect start
		Integer idThing = (Integer) args[0];
		String resourceID = (String) args[1];
		String versionID = (String) args[2];
		Integer updateType = (Integer) args[3];
		String updateID = (String) args[4];
        Integer idThingService = (Integer)args[5];

        // The lookup only tests whether a row exists, and the finally block closes the result set
        // even if next() throws, before any write runs.
        ResultSet rs=worker.executeQuery(
		    "SELECT IDTHING FROM TBLVERSION WHERE IDTHING = ?",new Object[]{idThing},null);
		int nRows = 0;
		boolean exists;
		try {
		    exists = rs.next();
		} finally {
		    rs.close();
		}
		// With a row already stored for idThing 7, the UPDATE rewrites that row and its count is
		// returned; with none, the INSERT adds one row keyed by 7.
		if(exists){
		    nRows=worker.executeUpdate(
		        "UPDATE TBLVERSION SET RESOURCEID = ?, VERSIONID = ?, UPDATETYPE = ?, UPDATEID = ?, IDTHINGSERVICE = ? WHERE IDTHING=?",
                new Object[]{resourceID, versionID, updateType, updateID, idThingService, idThing}, null);
		}else{
		    nRows=worker.executeUpdate(
		        "INSERT INTO TBLVERSION (IDTHING, RESOURCEID, VERSIONID, UPDATETYPE, UPDATEID, IDTHINGSERVICE) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{idThing, resourceID, versionID, updateType, updateID, idThingService}, null);
		}
		return nRows;
		// $protect end
    }
}
