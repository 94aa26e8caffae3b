/*
 * Loads the PRA_ERROR rows for one context into the BpmProcessErrors object in args[0], replacing
 * its previous contents. A failing query leaves the object empty and is logged instead of thrown,
 * so callers see no errors rather than an exception.
 */
package com.talrero.bpm.process.impl.db.common;

import com.talrero.bpm.process.impl.BpmProcessErrors;
import com.talrero.bpm.process.impl.IContextAware;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadProcessErrors extends BaseStoredProcedure
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     *  
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#getName() 
     */
    public String getName()
    {
        return "spLoadProcessErrors";
    }

    /**
     * 
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#executeQuery(com.talrero.portal.service.sql.ISqlWorker, Object[], int[]) 
     */
    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] outTypes) throws SQLException, ServerBusyException, DeadlockException
    {
        BpmProcessErrors errors          = (BpmProcessErrors) args[0];
        IContextAware    contextAware    = errors.getContextAware();
        String           sql;
        ResultSet        rs;
        
        try {
	        sql = "SELECT AUDITTIMESTAMP, SERVERID, INSTANCEID, INSTANCEITERATION, STEPID, STEPITERATION, ERRORMESSAGE, ERRORSTACKTRACE, SERVICENAME FROM PRA_ERROR " +
	              "WHERE INSTANCEID = ? AND STEPID = ? ";    
	        // The root context ID is bound to INSTANCEID and the context's own ID to STEPID, so
	        // only errors of that exact step within its root instance are returned.
	        rs = worker.executeQuery(sql, new Object[] { contextAware.getRootContextID(), contextAware.getContextID()}, null);
	        
	        errors.clearErrors();
	        while(rs.next()) {
	            // Each row is handed whole to addError, which reads the columns in the order this
	            // SELECT lists them.
	            errors.addError(rs);
			}
        }
        catch(SQLException e) {
        	// Clearing again discards any errors added before the failure, so no partial list is
        	// kept. Only SQLException is caught here, so other exception types still reach the
        	// caller.
        	errors.clearErrors();
        	logger.warn("Unable to load process errors: "+e.getMessage());
        }
        return null;
    }

}
