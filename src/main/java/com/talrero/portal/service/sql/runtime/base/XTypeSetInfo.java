/*
 * Saves a type record in TBLXTYPE and the thing's name in one transaction. Arguments come by
 * position as idThing, idType, name, lang, factory and spDestroy. The UPDATE runs first, an INSERT
 * follows only when it touched no row, and then spAddUpdateThingName stores the name; the row
 * count of the TBLXTYPE write is returned.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.SQLException;

// $protect language="JAVA"

public class XTypeSetInfo extends BaseStoredProcedure implements IStoredProcedure {
    public XTypeSetInfo() {
        // $protect start
        // $protect end
    }

    public String getName() {
        return "spXTypeSetInfo";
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
		Integer idType = (Integer) args[1];
		String name = (String) args[2];
		String lang = (String) args[3];
		String factory = (String) args[4];
		String spDestroy = (String) args[5];

		worker.beginTran();
		int nRows=0;
		try{
		    nRows=worker.executeUpdate(
			    "UPDATE TBLXTYPE "+
			    "           SET IDTYPE=?, "+
		        "               FACTORY=?, "+ 
		        "               SPDESTROY=? "+           
			    "           WHERE IDTHING=?",
				new Object[]{idType, factory,spDestroy,idThing},null);
		    if(nRows==0){ // update failed, add record
			    nRows=worker.executeUpdate(
			        "INSERT INTO TBLXTYPE(IDTYPE, FACTORY, SPDESTROY, IDTHING)"+ 
			        "                        VALUES(?, ?, ?, ?)",
				    new Object[]{idType, factory, spDestroy, idThing},null);
		    }
			// The name is passed twice, filling both the name and the description slots of that
			// procedure, and its own count is not added to nRows.
			worker.executeUpdateProc("spAddUpdateThingName", 
			    new Object[]{idThing,name,name,lang});				
		    worker.commitTran();
		}catch(Exception e){
			// A failure in any of the three statements undoes all of them before the exception is
			// passed on.
			worker.rollbackTran();
			throwException(e);
		}
		return nRows;
		// $protect end
    }
}
