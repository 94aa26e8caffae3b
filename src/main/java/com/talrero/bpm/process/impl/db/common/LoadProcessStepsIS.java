/*
 * Variant of LoadProcessSteps, with its own procedure name, that runs the same two queries and the
 * same step construction. It turns task status codes into text from a fixed table in this class
 * instead of from an OSGi ITaskHelper. Because it overrides executeQuery completely, changes to
 * the parent's queries or row mapping are not picked up here and must be repeated.
 */
package com.talrero.bpm.process.impl.db.common;

import com.talrero.bpm.process.impl.BpmProcess;
import com.talrero.bpm.process.impl.BpmProcessStep;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadProcessStepsIS extends LoadProcessSteps
{
    /**
     * The parent's logger is private, so this class keeps its own; both are named after the
     * runtime class, because getClass() returns it.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Built once at class initialization and wrapped as unmodifiable, so all instances share it
	 * and it cannot change at run time.
	 */
	static Map<Integer, String> m_statusMap = init_status_map();
	
	static Map<Integer, String> init_status_map() {
		Map<Integer, String> map = new LinkedHashMap<Integer, String>();
		// The insertion order puts 5 before 4, which affects only the LinkedHashMap's iteration
		// order, not lookups by key.
		map.put(new Integer(-1), "undefined");
		map.put(new Integer( 0), "new");
		map.put(new Integer( 1), "active");
		map.put(new Integer( 2), "suspended");
		map.put(new Integer( 3), "completed");
		map.put(new Integer( 5), "cancelled");
		map.put(new Integer( 4), "error");
		map.put(new Integer( 6), "expired");
		map.put(new Integer( 7), "scheduled");
		return Collections.unmodifiableMap(map);	
		
	}

    /**
     *  
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#getName() 
     */
    @Override
    public String getName()
    {
        return "spLoadProcessStepsIS";
    }

    /**
     * 
     * @see com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure#executeQuery(com.talrero.portal.service.sql.ISqlWorker, Object[], int[]) 
     */
    @Override
    public Object[] executeQuery(ISqlWorker worker, Object[] args, int[] outTypes) throws SQLException, ServerBusyException, DeadlockException
    {
        
        BpmProcess process = (BpmProcess) args[0];
        String        sql;
        ResultSet     rs;
 
        try {
	        sql = "SELECT CONTEXTID, STEPID, "+getFieldName("STATUS")+", STARTDATE, ENDDATE, STEPNAME, TASKID, TASKSTATUS, TASKTYPEID FROM WMPROCESSTASKSTEP WHERE INSTANCEID = ?";
	        rs = worker.executeQuery(sql, new Object[] {process.getID()}, null);
	
	        process.clearSteps();
	        while(rs.next()) {
	            // Null handling matches the parent: a null CONTEXTID or status aborts the load
	            // through the catch below.
	            String  contextID     = ((String)  getValue(worker, rs, Types.VARCHAR,   1)).trim();
	            String  stepID        = ((String)  getValue(worker, rs, Types.VARCHAR,   2));
	            Integer status        = ((Integer) getValue(worker, rs, Types.INTEGER,   3));
	            Long    startedDate   = ((Long)    getValue(worker, rs, Types.BIGINT,    4));
	            Long    endedDate     = ((Long)    getValue(worker, rs, Types.BIGINT,    5));
	            String  stepName      = ((String)  getValue(worker, rs, Types.VARCHAR,   6));
	
	            Integer taskID        = ((Integer) getValue(worker, rs, Types.INTEGER,   7));
	            Integer taskStatus    = ((Integer) getValue(worker, rs, Types.INTEGER,   8));
	            String  taskTypeID    = ((String)  getValue(worker, rs, Types.VARCHAR,   9));
	
	            BpmProcessStep step = new BpmProcessStep(process, stepID, status.intValue());
	            step.setContextID(contextID);
	            step.setNameValue(stepName);
	            if (taskID  != null) step.setTaskIDValue(String.valueOf(taskID));
	            // The text comes from getStringStatus below, so this path needs no service lookup.
	            if (taskStatus != null) step.setTaskStatusValue(getStringStatus(taskStatus.intValue()));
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
	            // Users attach only to steps the loop above has already added to the process.
	            BpmProcessStep step = (BpmProcessStep)process.getStep(stepID);
	            step.getTaskUsers().add(taskUser);
	        }
        }
        catch(Exception e) {
        	logger.error(e.getMessage(), e);
        	// Any failure here, including a failed cast of a getValue result, reaches the caller
        	// as an SQLException that carries only the message.
        	throw new SQLException(e.getMessage());
        }
        return null;
    }
    
    /**
     * Example: status 5 maps to "cancelled", while 8 is not a key and yields "undefined", the same
     * text the table gives -1.
     */
    private String getStringStatus( int status ){
		if (m_statusMap.containsKey(new Integer(status))) {
			return m_statusMap.get(new Integer(status));
		}
		return "undefined";
    }

}
