/*
 * Looks up one process instance in WMPROCESSTASK by the String in args[0] and returns the live
 * ResultSet instead of copying its values out.
 */
package com.talrero.bpm.process.impl.db.common;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

public class LoadProcess extends BaseStoredProcedure
{

    /**
     *  
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#getName() 
     */
    public String getName()
    {
        return "spLoadProcess";
    }

    /**
     * 
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#executeQuery(com.talrero.portal.service.sql.ISqlWorker, Object[]) 
     */
    public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException
    {
        String processID = (String) args[0];
        String sql = "SELECT INSTANCEID, PARENTINSTANCEID, PARENTSTEPID, PROCESSNAME, PROCESSKEY, CREATEDDATE, UPDATEDDATE, "+getFieldName("STATUS")+", CREATEDBY, UPDATEDBY FROM WMPROCESSTASK WHERE INSTANCEID = ?";
        ResultSet rs = worker.executeQuery(sql, new Object[] {processID}, null);
        // The set comes back already advanced onto its first row, so the caller reads that row
        // directly; calling next() first would move past it.
        if (rs.next()) {
            return rs;           
        }
        // A missing row is reported as an unchecked RuntimeException, not as one of the declared
        // SQL exceptions, so callers that catch only those will not intercept it.
        throw new RuntimeException("Could not load process "+processID);
    }

}
