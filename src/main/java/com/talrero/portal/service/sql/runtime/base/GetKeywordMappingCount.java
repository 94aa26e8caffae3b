/*
 * Counts the rows for one keyword id in one of two tables, which is chosen by a flag in args[1].
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;

public class GetKeywordMappingCount extends BaseStoredProcedure implements IStoredProcedure {
    
    public String getName() {
        return "spGetKeywordMappingCount";
    }

    public String getPackageName() {
        return null;
    }
    
    public ResultSet executeQuery(ISqlWorker worker, Object[] args)
    throws java.sql.SQLException, ServerBusyException, DeadlockException {
        String table = "TBLSOCIALENDORSEMENTS";
        // A flag of 1 selects TBLSOCIALTASKKEYWORDS, and any other value keeps
        // TBLSOCIALENDORSEMENTS.
        if( ((Integer) args[1]).intValue()==1)
            table = "TBLSOCIALTASKKEYWORDS";
        // args is cut down to the keyword id alone, since the query has one placeholder and the
        // flag must not be bound.
        args = new Object[] {args[0]};
        StringBuffer sb = new StringBuffer(200);
        sb.append("SELECT COUNT(*) FROM " + table + " WHERE KEYWORD_ID = ? ");
        return worker.execute(sb.toString(),args, null);
    }

}
