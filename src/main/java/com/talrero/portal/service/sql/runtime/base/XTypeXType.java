/*
 * Fetches IDTHING and FACTORY of a TBLXTYPE row whose IDTYPE is 50, converted by getRecord with
 * the caller's column types.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

// $protect language="JAVA"

public class XTypeXType extends BaseStoredProcedure implements IStoredProcedure {
    public XTypeXType() {
        // $protect start
        // $protect end
    }

    public String getName() {
        return "spXTypeXType";
    }

    public String getPackageName() {
        // $protect start
        return null;
        // $protect end
    }
    
    public Object[] executeQuery(ISqlWorker worker, Object[] args, int p_Types[]) 
      throws SQLException, ServerBusyException, DeadlockException {
        // $protect start
		Object[] result=new Object[2];
	    ResultSet rs=worker.executeQuery(
	    	"SELECT IDTHING, FACTORY "+
			"        FROM TBLXTYPE "+
			"        WHERE IDTYPE = 50");
	    // Only the first matching row is read, and any further ones are ignored.
	    if(rs.next()){
	    	return getRecord(worker, rs, p_Types);
	    }
		// With no match the caller gets a two-element array of nulls instead of an exception.
		return result;    
		// $protect end
    }
}
