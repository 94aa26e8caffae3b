/*
 * Inserts one audit row into PRA_PROCESS_STEP recording a step's status change, with every value
 * except the timestamps and one constant taken from the IBpmStepStatusChange in args[0]. The
 * STATUS and SYSTEM_ column names go through the base class getFieldName instead of being written
 * literally, so the generated SQL depends on that mapping.
 */
package com.talrero.bpm.process.impl.db.common;

import com.talrero.bpm.process.IBpmStepStatusChange;
import com.talrero.bpm.process.impl.BpmProcessManager;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.SQLException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateStepStatusChange extends BaseStoredProcedure
{
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     *  
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#getName() 
     */
    public String getName()
    {
        return "spCreateStepStatusChange";
    }

    /**
     * 
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#executeUpdate(com.talrero.portal.service.sql.ISqlWorker, Object[]) 
     */
    public int executeUpdate(ISqlWorker worker, Object[] args) throws SQLException, ServerBusyException, DeadlockException
    {
        // Only args[0] is read, and it must be an IBpmStepStatusChange; this cast sits outside the
        // try block, so a ClassCastException here propagates to the caller instead of being
        // logged.
        IBpmStepStatusChange statusChange = (IBpmStepStatusChange) args[0];
        try {
            // One UTC date is taken and bound to both AUDITTIMESTAMP and INSERTTIMESTAMP, so the
            // two columns always match for a row written here.
            Date currentUtcDate = BpmProcessManager.getCurrentDateInUTC();
	        String sql = "INSERT INTO PRA_PROCESS_STEP " +
	        "(AUDITTIMESTAMP, INSERTTIMESTAMP, SERVERID, INSTANCEID, INSTANCEITERATION, STEPID, STEPITERATION, "+getFieldName("STATUS")+", "+getFieldName("SYSTEM_")+", USERNAME ) " +
	        "VALUES (?,?,?,?,?,?,?,?,?,?)";
	
	        worker.executeUpdate(sql, new Object[] {currentUtcDate, currentUtcDate, statusChange.getServerID(), statusChange.getProcessInstanceID(), Integer.valueOf(statusChange.getProcessIteration()), statusChange.getStepID(), Integer.valueOf(statusChange.getStepIteration()), Integer.valueOf(statusChange.getStatus()), Integer.valueOf(2), statusChange.getUserName()} , null);
        }
        catch (Exception e) {
        	// Any exception from the insert is only logged as a warning, and the caller receives 0
        	// whether the row was written or not.
        	logger.warn("Failed to add step status change: "+e.getMessage());
        }
        return 0;
    }

}
