package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

// $protect language="JAVA"

/*
 * Factory information:
 * <ol>
 * <li>Identity of its type
 * <li>Factory name
 * <li>Destroy stored procedure
 * </ol>
 */ 
public class XTypeGetInfo extends BaseStoredProcedure implements IStoredProcedure {
    public XTypeGetInfo() {
        // $protect start
        // $protect end
    }

    public String getName() {
        return "spXTypeGetInfo";
    }

    public String getPackageName() {
        // $protect start
        return null;
        // $protect end
    }
    
    /**
     * Returns IDTYPE, FACTORY and SPDESTROY for the x-type whose IDTHING is args[0].
     */
    public Object[] executeQuery(ISqlWorker worker,Object[] args,int types[]) 
      throws SQLException, ServerBusyException, DeadlockException {
        // $protect start
		Integer idThing = (Integer) args[0];


		ResultSet rs=worker.executeQuery(
		   "SELECT IDTYPE, FACTORY, SPDESTROY FROM TBLXTYPE WHERE IDTHING = ?",
	       new Object[]{idThing}, null);
		// An unknown id throws instead of returning null, so callers cannot use this as a lookup
		// test.
		if(!rs.next()){
		    throw new SQLException("XType not found: " + idThing);
		}
        return getRecord(worker,rs,types);
		// $protect end
    }
}
