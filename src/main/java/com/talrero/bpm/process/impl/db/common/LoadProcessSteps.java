/*
 * Rebuilds the step list of the BpmProcess in args[0] from WMPROCESSTASKSTEP, then attaches task
 * users from WMPROCESSTASKUSER to those steps. The queries must run in this order, because the
 * second finds each user's step among the steps the first one added. Task status codes are turned
 * into text by an ITaskHelper obtained as an OSGi service. Any failure inside the try block is
 * logged and rethrown as an SQLException.
 */
package com.talrero.bpm.process.impl.db.common;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.bpm.process.impl.BpmProcess;
import com.talrero.bpm.process.impl.BpmProcessStep;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadProcessSteps extends BaseStoredProcedure
{

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     *  
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#getName() 
     */
    public String getName()
    {
        return "spLoadProcessSteps";
    }

    /**
     * 
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#executeQuery(com.talrero.portal.service.sql.ISqlWorker, Object[], int[]) 
     */
    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] outTypes) throws SQLException, ServerBusyException, DeadlockException
    {
        
        BpmProcess process = (BpmProcess) args[0];
        String        sql;
        ResultSet     rs;
        // The helper is looked up on every call and outside the try block, and it is used only for
        // rows whose TASKSTATUS is not null.
        ITaskHelper   taskHelper    = MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
 
        try {
	        sql = "SELECT CONTEXTID, STEPID, "+getFieldName("STATUS")+", STARTDATE, ENDDATE, STEPNAME, TASKID, TASKSTATUS, TASKTYPEID FROM WMPROCESSTASKSTEP WHERE INSTANCEID = ?";
	        rs = worker.executeQuery(sql, new Object[] {process.getID()}, null);
	
	        process.clearSteps();
	        while(rs.next()) {
	            // Each value comes through the base class getValue with a JDBC type code for its
	            // column. CONTEXTID is trimmed, so a null context ID throws here and aborts the
	            // whole load.
	            String  contextID     = ((String)  getValue(worker, rs, Types.VARCHAR,   1)).trim();
	            String  stepID        = ((String)  getValue(worker, rs, Types.VARCHAR,   2));
	            Integer status        = ((Integer) getValue(worker, rs, Types.INTEGER,   3));
	            // STARTDATE and ENDDATE are stored as BIGINT and read as Long millisecond values;
	            // each becomes a Date only when it is present.
	            Long    startedDate   = ((Long)    getValue(worker, rs, Types.BIGINT,    4));
	            Long    endedDate     = ((Long)    getValue(worker, rs, Types.BIGINT,    5));
	            String  stepName      = ((String)  getValue(worker, rs, Types.VARCHAR,   6));
	
	            Integer taskID        = ((Integer) getValue(worker, rs, Types.INTEGER,   7));
	            Integer taskStatus    = ((Integer) getValue(worker, rs, Types.INTEGER,   8));
	            String  taskTypeID    = ((String)  getValue(worker, rs, Types.VARCHAR,   9));
	
	            // status is unboxed here, so a row with a null status fails the load; the other
	            // nullable values are checked before use.
	            BpmProcessStep step = new BpmProcessStep(process, stepID, status.intValue());
	            step.setContextID(contextID);
	            step.setNameValue(stepName);
	            if (taskID  != null) step.setTaskIDValue(String.valueOf(taskID));
	            if (taskStatus != null) step.setTaskStatusValue(taskHelper.getStringStatus(taskStatus.intValue()));
	            if (startedDate != null) step.setStartedDate(new Date(startedDate.longValue()));
	            if (endedDate != null) step.setEndedDate(new Date(endedDate.longValue()));
	            step.setTaskTypeIDValue(taskTypeID);
	            
	            process.addStep(step);
	        }
        
	        sql = "SELECT STEPID, TASKUSER FROM WMPROCESSTASKUSER WHERE INSTANCEID = ?";
	        rs = worker.executeQuery(sql, new Object[] {process.getID()}, null);
	        while(rs.next()) {
	            String stepID   = rs.getString(1);
	            String taskUser = rs.getString(2);
	            // The step must already have been added by the first loop for this user to attach
	            // to it.
	            BpmProcessStep step = (BpmProcessStep)process.getStep(stepID);
	            step.getTaskUsers().add(taskUser);
	        }
        }
        catch(Exception e) {
        	logger.error(e.getMessage(), e);
        	// Only the message is carried into the new SQLException; the original exception and
        	// its stack trace appear only in the error log.
        	throw new SQLException(e.getMessage());
        }
        return null;
    }

}
