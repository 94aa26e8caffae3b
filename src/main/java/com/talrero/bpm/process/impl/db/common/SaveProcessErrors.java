/*
 * Writes a process's pending errors to the PRA_ERROR table. executeUpdate takes a BpmProcessErrors
 * from params[0] and inserts one row for each error still flagged new. Each row gets the context's
 * root context ID as INSTANCEID and the context ID as STEPID. A SQLException is logged as a
 * warning and not rethrown, and the method returns 0 in every case.
 */
package com.talrero.bpm.process.impl.db.common;

import com.talrero.bpm.process.IBpmProcessError;
import com.talrero.bpm.process.impl.BpmProcessError;
import com.talrero.bpm.process.impl.BpmProcessErrors;
import com.talrero.bpm.process.impl.IContextAware;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveProcessErrors extends BaseStoredProcedure
{
    private Logger logger = LoggerFactory.getLogger(getClass());
    @Override
    public String getName()
	{
		return "spSaveProcessErrors";
	}

    @Override
    public int executeUpdate(ISqlWorker sqlWorker, Object[] params) throws SQLException, ServerBusyException, DeadlockException
    {
        // params[0] must hold a BpmProcessErrors, and any other type fails here with a
        // ClassCastException.
        BpmProcessErrors bpmErrors = (BpmProcessErrors)params[0];
        IContextAware contextAware = bpmErrors.getContextAware();
        List<IBpmProcessError> errors = bpmErrors.getErrorsList();
        
        try {
            // A null list means there is nothing to insert, and the method returns 0.
            if (errors != null) {
                for (int i=0; i < errors.size(); i++) {      
                    // Each element must be the BpmProcessError implementation, because isNew and
                    // the getters used below are read from it.
                    BpmProcessError error = (BpmProcessError)errors.get(i);
                    if (error.isNew()) {
                        // The error's single timestamp fills both AUDITTIMESTAMP and
                        // INSERTTIMESTAMP, and the instance and step IDs come from the shared
                        // context, not from the error.
                        sqlWorker.executeUpdate("INSERT INTO PRA_ERROR (AUDITTIMESTAMP, INSERTTIMESTAMP, SERVERID, INSTANCEID, INSTANCEITERATION, STEPID, STEPITERATION, ERRORMESSAGE, ERRORSTACKTRACE, SERVICENAME) VALUES (?,?,?,?,?,?,?,?,?,?)", 
                                new Object[]{error.getTimestamp(), error.getTimestamp(), error.getServerID(), contextAware.getRootContextID(), error.getInstanceIteration() ,contextAware.getContextID(), error.getStepIteration(), error.getErrorMessage(), error.getErrorStackTrace(), error.getServiceName()}, null);
                        // The new flag is cleared by SaveProcess once the transaction commits.
                    }
                }
            }
        } catch (SQLException e) {
            // A failure on any insert clears every held error, including ones already inserted
            // earlier in this loop, before the warning is logged.
            bpmErrors.clearErrors();
            logger.warn("Unable to save process errors: "+e.getMessage());
        }
        return 0;
    }
}
