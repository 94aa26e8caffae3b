/*
 * Writes one runtime process instance and its child records to the database inside a transaction
 * on the given worker. It follows a fixed order: process status and header rows, then process
 * errors, then rows for removed steps, then per-step status, task, task-user, custom-field and
 * error writes, and finally new transitions. Custom fields and errors are handed off by name
 * through executeUpdateProc to separate procedures. Only after commitTran returns are the change
 * flags and pending lists on the process, its steps and its transitions reset, so one BpmProcess
 * object carries state from one save to the next.
 */
package com.talrero.bpm.process.impl.db.common;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.bpm.process.IBpmProcessError;
import com.talrero.bpm.process.IBpmProcessStep;
import com.talrero.bpm.process.IBpmProcessTransition;
import com.talrero.bpm.process.impl.BpmProcess;
import com.talrero.bpm.process.impl.BpmProcessCustomFields;
import com.talrero.bpm.process.impl.BpmProcessError;
import com.talrero.bpm.process.impl.BpmProcessErrors;
import com.talrero.bpm.process.impl.BpmProcessManager;
import com.talrero.bpm.process.impl.BpmProcessStep;
import com.talrero.bpm.process.impl.BpmProcessTransition;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;
import com.talrero.portal.system.PortalSystem;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists a runtime process instance and its steps, task users, custom fields, errors and
 * transitions in one transaction opened on the given worker. Each part is written only when its
 * change flag is set, and the flags are cleared once the transaction has committed.
 */
public class SaveProcess extends BaseStoredProcedure
{
	private Logger logger;

	public SaveProcess()
	{
		super();
		logger = LoggerFactory.getLogger(getClass());
	}

	public String getName()
	{
		return "spSaveProcess";
	}
	
	/**
	 * params[0] must be a BpmProcess. The method always returns 0, however many rows it writes.
	 */
	public int executeUpdate(ISqlWorker sqlWorker, Object [] params) throws SQLException, ServerBusyException, DeadlockException
	{
		sqlWorker.beginTran();
		
		BpmProcess proc = (BpmProcess)params[0];
		// Local calendar carrying the current GMT wall-clock time
		Calendar localCalendar = Calendar.getInstance();
		Calendar gmtDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		localCalendar.set(gmtDate.get(Calendar.YEAR), gmtDate.get(Calendar.MONTH), gmtDate.get(Calendar.DAY_OF_MONTH), gmtDate.get(Calendar.HOUR_OF_DAY) , gmtDate.get(Calendar.MINUTE), gmtDate.get(Calendar.SECOND) );
		// Example: on a server at UTC+2 at 14:30:05 local time, the fields read from gmtDate are
		// 12:30:05, so auditTimestamp is a local Date showing 12:30:05. MILLISECOND is not reset
		// by set, so it keeps the current millisecond.
		Date auditTimestamp = localCalendar.getTime();
		ITaskHelper taskHelper = null;
		// The task helper is needed only to map step task statuses to integers in the step loop.
		// In library mode it is built by reflection. Otherwise it is fetched as an OSGi service.
		if(PortalSystem.isLibraryMode())
		{
			try
			{
				Class<?> taskHelperSvc = Class.forName("com.talrero.portal.mech.task.impl.TaskHelperService");
				taskHelper = (ITaskHelper) taskHelperSvc.newInstance();
			}
			catch(ClassNotFoundException|InstantiationException|IllegalAccessException ex)
			{
				this.logger.error(ex.getMessage(), ex);
				// This runs after beginTran, and the cause is passed on only as its message.
				throw new SQLException(ex.getMessage());
			}
		}
		else
		{
			taskHelper = MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
		}

		try
		{
			if(proc.isStatusChanged())
			{
				// A status change always INSERTs a new PRA_PROCESS row rather than updating one,
				// with instance iteration 1, model version "1", and the same value for audit and
				// insert timestamps. The status column name comes from getFieldName.
				sqlWorker.executeUpdate("INSERT INTO PRA_PROCESS (INSTANCEID, INSTANCEITERATION, PARENTSTEPID, PARENTINSTANCEID, PARENTINSTANCEITERATION, " + this.getFieldName("STATUS") + ", PROCESSKEY, MODELVERSION, AUDITTIMESTAMP, INSERTTIMESTAMP, SERVERID) VALUES (?,?,?,?,?,?,?,?,?,?,?)", 
						            new Object[] { proc.getID(), Short.valueOf((short)1), proc.getParentStepID(), proc.getParentProcessID(), Short.valueOf(proc.getParentInstanceIteration()), Integer.valueOf(proc.getStatus()), proc.getProcessDefinition().getID(), "1", auditTimestamp, auditTimestamp, BpmProcessManager.getCurrentServerID() }, null);
					
				// Only a child process, meaning one with a non-empty parent ID, that reaches
				// status 1 writes its definition key into SUBPROCESSKEY of the parent's step row.
				if ((proc.getStatus() == 1) && (StringTools.notEmpty(proc.getParentProcessID())))
				{
					sqlWorker.executeUpdate("UPDATE PRA_PROCESS_STEP SET SUBPROCESSKEY = ? WHERE INSTANCEID = ? AND STEPID = ? AND INSTANCEITERATION = ?", new Object[] { proc.getProcessDefinition().getID(), proc.getParentProcessID(), proc.getParentStepID(), Short.valueOf(proc.getParentInstanceIteration()) }, null);
				}

			}
			
			if(proc.isDirty())
			{
				// Upsert: the UPDATE runs first, and a count of 0 means no WMPROCESSTASK row
				// exists yet for this instance, so one is inserted. Dates are stored as epoch
				// milliseconds in Long columns.
				int count = sqlWorker.executeUpdate("UPDATE WMPROCESSTASK SET PROCESSNAME = ?, UPDATEDDATE = ?, " + this.getFieldName("STATUS") + " = ?, UPDATEDBY = ? WHERE INSTANCEID = ?", 
						                         new Object[] { proc.getName(), Long.valueOf(proc.getLastModifiedDate().getTime()), Integer.valueOf(proc.getStatus()), proc.getLastModifiedBy(), proc.getID() }, null);
				
				if (count == 0)
				{
					sqlWorker.executeUpdate("INSERT INTO WMPROCESSTASK (INSTANCEID, PARENTINSTANCEID, PARENTSTEPID, PROCESSNAME, PROCESSKEY, CREATEDDATE, UPDATEDDATE, " + this.getFieldName("STATUS") + ", CREATEDBY, UPDATEDBY) VALUES (?,?,?,?,?,?,?,?,?,?)",
							                 new Object[] { proc.getID(), proc.getParentProcessID(), proc.getParentStepID(), proc.getName(), proc.getProcessDefinition().getID(), Long.valueOf(proc.getCreatedDate().getTime()), Long.valueOf(proc.getLastModifiedDate().getTime()), Integer.valueOf(proc.getStatus()), proc.getCreatedBy(), proc.getLastModifiedBy() }, null);
				}
				
			}

			BpmProcessErrors errors = proc.getErrorsList();
			// Process-level errors are passed to spSaveProcessErrors on every save, whether or not
			// the process is dirty.
			sqlWorker.executeUpdateProc("spSaveProcessErrors", new Object[] { errors });

			// For each removed step, rows are deleted by instance ID and step definition ID from
			// the four step tables, including its task users and logged custom fields.
			List<IBpmProcessStep> deletedSteps = proc.getDeletedSteps();
			
			for (int i = 0; i < deletedSteps.size(); i++)
			{
				BpmProcessStep step = (BpmProcessStep)deletedSteps.get(i);
				sqlWorker.executeUpdate("DELETE FROM PRA_PROCESS_STEP WHERE INSTANCEID = ? AND STEPID = ?", 
						             new Object[] { proc.getID(), step.getStepDefinition().getID() }, null);
				
				sqlWorker.executeUpdate("DELETE FROM WMPROCESSTASKSTEP WHERE INSTANCEID = ? AND STEPID = ?", 
			                         new Object[] { proc.getID(), step.getStepDefinition().getID() }, null);		
				
				sqlWorker.executeUpdate("DELETE FROM WMPROCESSTASKUSER WHERE INSTANCEID = ? AND STEPID = ?", 
		                             new Object[] { proc.getID(), step.getStepDefinition().getID() }, null);		
				
				sqlWorker.executeUpdate("DELETE FROM PRA_STEP_LOGGED_FIELD WHERE INSTANCEID = ? AND STEPID = ?", 
					                 new Object[] { proc.getID(), step.getStepDefinition().getID() }, null);
			}
			
			List<IBpmProcessStep> steps = proc.getSteps();

			for (int i = 0; i < steps.size(); i++)
			{
				BpmProcessStep step = (BpmProcessStep)steps.get(i);

				if (step.isStatusChanged())
				{
					// A status change inserts a new PRA_PROCESS_STEP row with both iterations set
					// to 1, the process's last modifier as USERNAME, and 2 in the column named by
					// getFieldName("SYSTEM_").
					sqlWorker.executeUpdate("INSERT INTO PRA_PROCESS_STEP (INSTANCEID, INSTANCEITERATION, STEPITERATION, STEPID, USERNAME, " + this.getFieldName("STATUS") + ", " + this.getFieldName("SYSTEM_") + ", AUDITTIMESTAMP, INSERTTIMESTAMP, SERVERID) VALUES (?,?,?,?,?,?,?,?,?,?)", 
							             new Object[] { proc.getID(), Short.valueOf((short)1), Short.valueOf((short)1), step.getStepDefinition().getID(), proc.getLastModifiedBy(), Integer.valueOf(step.getStatus()), Integer.valueOf(2), auditTimestamp, auditTimestamp, BpmProcessManager.getCurrentServerID() }, null);
				}
				
				// A non-null task ID must parse as an int. Otherwise NumberFormatException is
				// thrown, caught below and rethrown as SQLException. Null task ID, status and
				// dates pass through as SQL nulls.
				Integer tmpTaskID = step.getTaskID() != null ? Integer.valueOf(Integer.parseInt(step.getTaskID())) : null;
				Integer tmpTaskStatus = step.getTaskStatus() == null ? null : Integer.valueOf(taskHelper.getIntStatus(step.getTaskStatus()));
				Long tmpStartDate = step.getStartDate() != null ? Long.valueOf(step.getStartDate().getTime()) : null;
				Long tmpEndDate = step.getEndDate() != null ? Long.valueOf(step.getEndDate().getTime()) : null;
				
				// New steps are inserted. Existing steps are updated only when dirty or
				// status-changed. All three flags are cleared once the transaction commits.
				if (step.isNewStep())
				{	
					sqlWorker.executeUpdate("INSERT INTO WMPROCESSTASKSTEP (INSTANCEID, CONTEXTID, STEPID, STARTDATE, ENDDATE, STEPNAME, " + this.getFieldName("STATUS") + ", TASKID, TASKTYPEID, TASKSTATUS) VALUES (?,?,?,?,?,?,?,?,?,?)", 
			                         new Object[] {proc.getID(), step.getContextID(), step.getStepDefinition().getID(), tmpStartDate, tmpEndDate, step.getName(), Integer.valueOf(step.getStatus()), tmpTaskID, step.getTaskTypeID(), tmpTaskStatus }, null);		
				}
				else if (step.isDirty() || step.isStatusChanged())
				{
					sqlWorker.executeUpdate("UPDATE WMPROCESSTASKSTEP SET " + this.getFieldName("STATUS") + " = ?, STARTDATE = ?, ENDDATE = ?, STEPNAME = ?, TASKID = ?, TASKTYPEID = ?, TASKSTATUS = ? WHERE INSTANCEID = ? AND STEPID = ?", 
			                         new Object[] { Integer.valueOf(step.getStatus()), tmpStartDate, tmpEndDate, step.getName(), tmpTaskID, step.getTaskTypeID(), tmpTaskStatus, proc.getID(), step.getStepDefinition().getID() }, null);		
				}
							
				// Task-user deletions run before insertions for the same step.
				for (String usr : step.getDeletedTaskUsers())
				{
					sqlWorker.executeUpdate("DELETE FROM WMPROCESSTASKUSER WHERE INSTANCEID = ? AND STEPID = ? AND TASKUSER = ?",
								                            new Object[] { proc.getID(), step.getStepDefinition().getID(), usr }, null);
				}
				
				for (String usr : step.getNewTaskUsers())
				{
					sqlWorker.executeUpdate("INSERT INTO WMPROCESSTASKUSER (INSTANCEID, STEPID, TASKUSER) VALUES (?,?,?)",
                                    new Object[] { proc.getID(), step.getStepDefinition().getID(), usr }, null);
				}	

				BpmProcessCustomFields customFields = (BpmProcessCustomFields)step.getCustomFields();
				if (customFields != null)
				{
					// Runs only when the step has a custom-fields object. The name given matches
					// what SaveProcessCustomFields.getName returns.
					sqlWorker.executeUpdateProc("spSaveProcessCustomFields", new Object[] { customFields });
				}

				// Step errors are saved on every pass, reusing the variable that held the process
				// errors.
				errors = step.getErrorsList();
				sqlWorker.executeUpdateProc("spSaveProcessErrors", new Object[] { errors });
			}
								
			List<IBpmProcessTransition> transitions = proc.getTransitions();

			for (int i = 0; i < transitions.size(); i++)
			{
				BpmProcessTransition tran = (BpmProcessTransition)transitions.get(i);

				// Only transitions flagged new are written, so earlier transitions are not
				// inserted a second time. The transition's own timestamp fills both timestamp
				// columns.
				if (tran.isNew())
				{
					sqlWorker.executeUpdate("INSERT INTO PRA_STEP_TRANSITION (INSTANCEID, INSTANCEITERATION, SOURCESTEPID, SOURCESTEPITERATION, TARGETSTEPID, AUDITTIMESTAMP, INSERTTIMESTAMP, SERVERID) VALUES (?,?,?,?,?,?,?,?)", 
                    new Object[] { proc.getID(), Short.valueOf((short)1), tran.getFromStepID(), Short.valueOf((short)1), tran.getToStepID(), tran.getTimestamp(), tran.getTimestamp(), BpmProcessManager.getCurrentServerID() }, null);
				}
			}
		}
		catch (Exception ex)
		{
			this.logger.error(ex.getMessage(), ex);
			throw new SQLException(ex.getMessage());
		}
		
		
		// Commit comes before any flag is cleared. If commitTran throws, the flags stay set and
		// the next save sends the same writes again.
		sqlWorker.commitTran();

		proc.setStatusChanged(false);
		proc.setDirty(false);
		// The deleted-steps list must be mutable, since it is emptied in place.
		proc.getDeletedSteps().clear();
		clearNewErrors(proc.getErrorsList());
		try
		{
			for (IBpmProcessStep s : proc.getSteps())
			{
				BpmProcessStep step = (BpmProcessStep)s;
				step.setStatusChanged(false);
				// Clearing isNewStep makes the next save take the UPDATE branch for this step
				// instead of inserting it again.
				step.setNewStep(false);
				step.setDirty(false);
				step.getDeletedTaskUsers().clear();
				step.getNewTaskUsers().clear();
				clearNewErrors(step.getErrorsList());
			}
			for (IBpmProcessTransition t : proc.getTransitions())
			{
				((BpmProcessTransition)t).setNew(false);
			}
		}
		catch (Exception ex)
		{
			this.logger.error(ex.getMessage(), ex);
			throw new SQLException(ex.getMessage());
		}
		
		return 0;
	}

	/**
	 * Marks every error in the list as no longer new. A null inner list is skipped, but errors
	 * itself must not be null.
	 */
	private static void clearNewErrors(BpmProcessErrors errors)
	{
		if (errors.getErrorsList() != null)
		{
			for (IBpmProcessError error : errors.getErrorsList())
				((BpmProcessError)error).setNew(false);
		}
	}
}
