package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

// $protect language="JAVA"

/**
 * Loads all factories information:
 * <ol>
 * <li>X thing identity
 * <li>Factory name
 * <li>X thing type identity
 * <li>X thing name
 * </ol>
 * 
 */           
public class XTypeLoad extends BaseStoredProcedure implements IStoredProcedure {
    public XTypeLoad() {
        // $protect start
        // $protect end
    }

    public String getName() {
        return "spXTypeLoad";
    }

    public String getPackageName() {
        // $protect start
        return null;
        // $protect end
    }
    
    /**
     * Loads all x-types with their names; only English names ('en' or 'en_US') are joined, so an
     * x-type with no English name is left out, and one with both appears twice.
     */
    public ResultSet executeQuery(ISqlWorker worker, Object[] args) 
      throws SQLException, ServerBusyException, DeadlockException {
        // $protect start
	    return worker.executeQuery("SELECT X.IDTHING, FACTORY, IDTYPE, ITEMNAME " +
	        "        FROM TBLXTYPE X INNER JOIN TBLTHINGNAME N ON X.IDTHING=N.IDTHING " +
        	"        WHERE N.IDLANG = 'en' OR N.IDLANG = 'en_US'" +
       		"        ORDER BY IDTYPE");
		// $protect end
    }
}
