/*
 * Saves a process definition and its edits to the model within a single transaction on the given
 * worker. The header row in WMPROCESSDEFINITION is upserted first. Then removed transitions and
 * removed steps are deleted, dirty steps are updated, and added steps and added transitions are
 * inserted. Each pending list on the definition is emptied once its statements have been issued,
 * so the definition object records only changes not yet saved.
 */
package com.talrero.bpm.process.impl.db.common;

import com.talrero.bpm.process.IBpmProcessStepDefinition;
import com.talrero.bpm.process.IBpmProcessTransitionDefinition;
import com.talrero.bpm.process.impl.BpmProcessDefinition;
import com.talrero.bpm.process.impl.BpmProcessStepDefinition;
import com.talrero.bpm.process.impl.BpmProcessTransitionDefinition;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.BlobWrapper;
import com.talrero.portal.service.sql.runtime.base.BaseStoredProcedure;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SaveProcessDefinition extends BaseStoredProcedure
{
	/**
	 * Written to the TYPE column only when the definition row is first inserted.
	 */
	private static final short COLLABORATION_MODEL_TYPE = 5;
	
	public String getName()
	{
		return "spSaveProcessDefinition";
	}
	
	public int executeUpdate(ISqlWorker sqlWorker, Object [] params) throws SQLException, ServerBusyException, DeadlockException
	{
		sqlWorker.beginTran();
		BpmProcessDefinition procDef = (BpmProcessDefinition)params[0];
		// Local calendar carrying the current GMT wall-clock time
		Calendar localCalendar = Calendar.getInstance();
	 	Calendar gmtDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	 	localCalendar.set(gmtDate.get(Calendar.YEAR), gmtDate.get(Calendar.MONTH), gmtDate.get(Calendar.DAY_OF_MONTH), gmtDate.get(Calendar.HOUR_OF_DAY) , gmtDate.get(Calendar.MINUTE), gmtDate.get(Calendar.SECOND) );
	 	// Used only by the INSERT below, as the DEPLOYMENTTIME of a new definition.
	 	Date deploymentTime = localCalendar.getTime();
		try
		{
			// The process file text is encoded with StringTools.SYSTEM_ENCODING. A null file stays
			// null.
			byte[] tmpProcessFile = procDef.getProcessFile() != null ? procDef.getProcessFile().getBytes(StringTools.SYSTEM_ENCODING) : null;
			// Update-first upsert on PROCESSKEY. An update changes only label, path, description
			// and file, so the fixed values written on insert stay as first stored.
			int count = sqlWorker.executeUpdate("UPDATE WMPROCESSDEFINITION SET PROCESSLABEL = ?, PROCESSPATH = ?, DESCRIPTION = ?, PROCESSFILE = ? WHERE PROCESSKEY = ?",  
		                    new Object[] { procDef.getProcessLabel(), procDef.getProcessPath(), procDef.getDescription(), new BlobWrapper(tmpProcessFile), procDef.getID() }, null);
				
			if (count == 0)
			{
				// A new definition gets model version "1", deployment version 1, SINGLESTOP 1,
				// ENABLED 1 and TRACKINGENABLED 0.
				sqlWorker.executeUpdate("INSERT INTO WMPROCESSDEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, TYPE, SINGLESTOP, PROCESSLABEL, PROCESSPATH, DESCRIPTION, ENABLED, TRACKINGENABLED, DEPLOYMENTTIME, PROCESSFILE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", 
			                    new Object[] { procDef.getID(), "1", Integer.valueOf(1), Short.valueOf(COLLABORATION_MODEL_TYPE), Short.valueOf((short)1), procDef.getProcessLabel(), procDef.getProcessPath(), procDef.getDescription(), Short.valueOf((short)1), Short.valueOf((short)0), deploymentTime, tmpProcessFile }, null);
			}	
	
			// Deleted transitions are removed before deleted steps. Each is matched by process
			// key, source step and target step.
			List<IBpmProcessTransitionDefinition> transitions = procDef.getDeletedTransitions();
			
			for (int i = 0; i < transitions.size(); i++)
			{
				IBpmProcessTransitionDefinition tran = transitions.get(i);
				sqlWorker.executeUpdate("DELETE FROM WMSTEPTRANSITIONDEFINITION WHERE PROCESSKEY = ? AND SOURCESTEPID = ? AND TARGETSTEPID = ?", 
	                             new Object[] { procDef.getID(), tran.getFromStepID(), tran.getToStepID() }, null);
			}
			
			// The list is cleared before the commit, so a later failure in this method leaves
			// these deletions unrecorded on the object.
			transitions.clear();
			
			List<IBpmProcessStepDefinition> steps = procDef.getDeletedSteps();
			
			for (int i = 0; i < steps.size(); i++)
			{
				BpmProcessStepDefinition step = (BpmProcessStepDefinition)steps.get(i);
				sqlWorker.executeUpdate("DELETE FROM WMSTEPDEFINITION WHERE PROCESSKEY = ? AND STEPID = ?", 
	                             new Object[] { procDef.getID(), step.getID() }, null);		
			}
			
			steps.clear();
			
			// Only steps already stored and marked dirty are updated. Each one's flag is reset
			// right after its UPDATE.
			steps = procDef.getSteps();
	
			for (int i = 0; i < steps.size(); i++)
			{
				BpmProcessStepDefinition step = (BpmProcessStepDefinition)steps.get(i);
				
				if (step.isDirty())
				{
					sqlWorker.executeUpdate("UPDATE WMSTEPDEFINITION SET TYPE = ?, STEPLABEL = ?, ICON_X = ?, ICON_Y = ?, SUBPROCESSKEY = ?, COMPONENT = ? WHERE PROCESSKEY = ? AND STEPID = ?", 
			                 new Object[] { Short.valueOf(step.getType()), step.getName(), Integer.valueOf(step.getX()), Integer.valueOf(step.getY()), step.getSubprocessID(), step.getIcon(), procDef.getID(), step.getID() }, null);
					step.setDirty(false);
				}
			}
			
			steps = procDef.getAddedSteps();
			
			for (int i = 0; i < steps.size(); i++)
			{
				BpmProcessStepDefinition step = (BpmProcessStepDefinition)steps.get(i);
				// New steps are inserted with IS_START and IS_STOP set to 0 and an icon size of 85
				// by 85.
				sqlWorker.executeUpdate("INSERT INTO WMSTEPDEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, STEPID, TYPE, IS_START, IS_STOP, ICON_WIDTH, ICON_HEIGHT, STEPLABEL, ICON_X, ICON_Y, SUBPROCESSKEY, COMPONENT) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
						             new Object[] { procDef.getID(), "1", Integer.valueOf(1), step.getID(), Short.valueOf(step.getType()), Short.valueOf((short)0), Short.valueOf((short)0), Integer.valueOf(85), Integer.valueOf(85), step.getName(), Integer.valueOf(step.getX()), Integer.valueOf(step.getY()), step.getSubprocessID(), step.getIcon() }, null);		
			}
			
			// At this point steps refers to the added-steps list, so this clears the pending
			// additions, not getSteps().
			steps.clear();		
			transitions = procDef.getAddedTransitions();
			
			for (int i = 0; i < transitions.size(); i++)
			{
				BpmProcessTransitionDefinition tran = (BpmProcessTransitionDefinition)transitions.get(i);
				sqlWorker.executeUpdate("INSERT INTO WMSTEPTRANSITIONDEFINITION (PROCESSKEY, MODELVERSION, DEPLOYMENTVERSION, SOURCESTEPID, TARGETSTEPID) VALUES (?,?,?,?,?)", 
		                    new Object[] { procDef.getID(), "1", Integer.valueOf(1), tran.getFromStepID(), tran.getToStepID() }, null);
			}
			
			transitions.clear();
			sqlWorker.commitTran();
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new SQLException(ex.getMessage());
		}
		
		// Always returns 0, whatever the row counts.
		return 0;
	}
}
