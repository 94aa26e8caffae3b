package com.talrero.bpm.process.impl;

import com.talrero.bpm.process.IBpmProcess;
import com.talrero.bpm.process.IBpmProcessDefinition;
import com.talrero.bpm.process.IBpmProcessError;
import com.talrero.bpm.process.IBpmProcessStep;
import com.talrero.bpm.process.IBpmProcessTransition;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BpmProcess implements IBpmProcess, IContextAware, Cloneable
{
	BpmProcessManager processManager;
	String processDefinitionID;
	String processID;
	short parentInstanceIteration = 0;	
	String parentProcessID;
	String parentStepID;	
	String processName;	
	int status = 0;
	Date createDate;
	Date lastModifiedDate;
	String createdBy;
	String lastModifiedBy;
	List<IBpmProcessStep> steps = null;
	List<IBpmProcessStep> deletedSteps=new ArrayList<IBpmProcessStep>(1);
	List<IBpmProcessTransition> transitions = null;
	BpmProcessErrors errorsList;

	boolean statusChanged = false;
	boolean isDirty = false;

	//constructor used for creating new Processes
	public BpmProcess(BpmProcessManager processManager, String processDefinitionID) throws Exception
	{
		errorsList = new BpmProcessErrors(processManager, this);
		steps = new ArrayList<IBpmProcessStep>();
		transitions = new ArrayList<IBpmProcessTransition>();

		this.processManager = processManager;
		this.processDefinitionID = processDefinitionID;
		// A fresh ID is made here, so two processes built from the same definition never share an
		// ID.
		processID = BpmProcessManager.generateID();

		// Needs processManager and processDefinitionID set above; the definition lookup fails
		// without them.
		processName = getProcessDefinition().getName();

		this.setCreatedBy(processManager.getUser());
		this.setCreatedDate( new Date());
	}

	public BpmProcess(BpmProcessManager processManager, String processDefinitionID, String parentProcessID, String parentStepID, short parentInstanceIteration) throws Exception
	{
		// Runs the full creation path first, so a child process also gets a new ID, creator and
		// creation date before its parent links are set.
		this(processManager, processDefinitionID);

		this.parentProcessID = parentProcessID;
		this.parentStepID = parentStepID;
		this.parentInstanceIteration = parentInstanceIteration;
	}

	//constructor used for loading processes
	public BpmProcess(BpmProcessManager processManager)
	{
		// Steps and transitions stay null on this path until load or clearSteps/clearTransitions
		// fill them; addStep and addTransition throw until then.
		this.processManager = processManager;
		errorsList = new BpmProcessErrors(processManager, this);
	}

	@Override
	//deep cloning
	public Object clone( ) throws CloneNotSupportedException
	{
		BpmProcess process = (BpmProcess)super.clone();

		if ( deletedSteps != null )
			process.deletedSteps = new ArrayList<IBpmProcessStep>(deletedSteps);

		//deep clone steps
		if ( steps != null )
		{
			// The list copy is shallow, so each step is cloned in turn and pointed back at the new
			// process; otherwise the clone and the original would share step objects that still
			// refer to the original.
			process.steps = (List<IBpmProcessStep>) ((ArrayList<IBpmProcessStep>)steps).clone();

			for ( int i = 0; i < process.steps.size(); i++ )
			{
				BpmProcessStep step = (BpmProcessStep) ((BpmProcessStep)process.steps.get(i)).clone();
				step.process = process;
				process.steps.set(i, step);

			}
		}

		//deep clone transitions
		if ( transitions != null )
		{
			process.transitions = (List<IBpmProcessTransition>) ((ArrayList<IBpmProcessTransition>)transitions).clone();

			for ( int i = 0; i < process.transitions.size(); i++ )
			{
				BpmProcessTransition tran = (BpmProcessTransition) 
				((BpmProcessTransition)process.transitions.get(i)).clone();
				process.transitions.set(i, tran);
			}
		}

		//deep clone errorsList
		if ( errorsList != null )
		{
			process.errorsList = (BpmProcessErrors)errorsList.clone();
			// The cloned error list must report the new process as its context, not the one it was
			// copied from.
			process.errorsList.contextAware = process;
		}

		return process;
	}

	public Date getLastModifiedDate() {
		return this.lastModifiedDate;
	}

	public String getName()
	{
		return processName;
	}

	public void setName( String processName )
	{
		this.processName=processName;
		updateModified();
	}

	/**
	 * Unlike setName, this does not mark the process dirty or touch the modified fields, so it
	 * suits filling values from storage.
	 */
	public void setNameValue(String name) {
		this.processName = name;
	}
	
	// The following function is for internal use only, and not part of the IBpmProcess interface.
	public void setLastModifiedDate( Date lastModifiedDate )
	{
		this.lastModifiedDate = lastModifiedDate;
	}

	// The following function is for internal use only, and not part of the IBpmProcess interface.
	public void setParentProcessID( String parentProcessID )
	{
		this.parentProcessID = parentProcessID;
	}

	// The following function is for internal use only, and not part of the IBpmProcess interface.
	public void setParentStepID( String parentStepID )
	{
		this.parentStepID = parentStepID;
	}

	// The following function is for internal use only, and not part of the IBpmProcess interface.
	public short getParentInstanceIteration() {
		return this.parentInstanceIteration;
	}

	// The following function is for internal use only, and not part of the IBpmProcess interface.
	public void setParentInstanceIteration(short instanceIteration) {
		this.parentInstanceIteration = instanceIteration;
	}
	
	// The following function is for internal use only, and not part of the IBpmProcess interface.
	public void setCreatedDate( Date createdDate )
	{
		this.createDate= createdDate;
	}

	// The following function is for internal use only, and not part of the IBpmProcess interface.
	public void setProcessKey( String processKey ) throws Exception
	{
		this.processDefinitionID = processKey;
	}
	
	// The following function is for internal use only, and not part of the IBpmProcess interface.
	public Date getCreatedDate()
	{
		return this.createDate;
	}
	
	public void setID( String id )
	{
		processID = id;
	}

	public String getID()
	{
		return processID;
	}

	public String getParentProcessID() {
		return parentProcessID;
	}

	public String getParentStepID() {
		return parentStepID;
	}

	public IBpmProcessDefinition getProcessDefinition() throws Exception
	{
		return processManager.getProcessDefinition(processDefinitionID);
	}

	public int getStatus()
	{
		return status;
	}

	/**
	 * Only the first step with a matching ID is removed; it is kept in deletedSteps so a later
	 * save can delete it too. An unknown ID changes nothing and leaves the process clean.
	 */
	public void deleteStep( String stepID) throws Exception
	{
		Iterator<IBpmProcessStep>	iter = steps.iterator();
		while (iter.hasNext())
		{
			IBpmProcessStep	step = iter.next();
			if ( step.getStepID().equals(stepID))
			{
				updateModified();
				iter.remove();
				deletedSteps.add(step);
				break;
			}
		}
	}

	public IBpmProcessStep addStep( String stepID) throws Exception
	{
		updateModified();
		BpmProcessStep step = new BpmProcessStep(this, stepID);
		steps.add(step);
		return step;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	/**
	 * Every tracked change goes through here, stamping time and user and setting the dirty flag
	 * that saving relies on.
	 */
	public void updateModified() 
	{
		setLastModifiedDate( new Date());
		setLastModifiedBy( processManager.getUser());
		isDirty = true;
	}

	public boolean isDirty() 
	{
		return isDirty;
	}

	public void setDirty( boolean val ) 
	{
		isDirty = val;
	}

	public boolean isStatusChanged() {
		return statusChanged;
	}

	public void setStatusChanged(boolean statusChanged) 
	{
		this.statusChanged = statusChanged;
	}

	/**
	 * Sets the status without marking the process dirty or statusChanged, unlike setStatus.
	 */
	public void setStatusValue( int val ) {
		status = val;
	}

	public void setStatus( int status )
	{
        this.status = status;
		updateModified();
		statusChanged = true;
	}

	/**
	 * Matches against the step definition's ID, not getStepID as deleteStep does. Returns null
	 * when nothing matches; a null stepID throws.
	 */
	public IBpmProcessStep getStep(String stepID) throws Exception
	{
		for( IBpmProcessStep step : steps)
		{
			if( stepID.equals(step.getStepDefinition().getID()))
				return step;
		}
		return null;
	}

	public IBpmProcessTransition addTransition(String fromStepID, String toStepID)throws Exception
	{
		updateModified();
		BpmProcessTransition tran = new BpmProcessTransition(fromStepID, toStepID);
		transitions.add(tran);
		return tran;

	}

	public List<IBpmProcessTransition> getTransitions() throws Exception 
	{

		return transitions;
	}

	public List<IBpmProcessStep> getSteps()throws Exception
	{
		return steps;
	}
	
	public List<IBpmProcessStep> getDeletedSteps() {
		return deletedSteps;
	}

	public void setDeletedSteps(List<IBpmProcessStep> deletedSteps) {
		this.deletedSteps = deletedSteps;
	}

	// The following function is for internal use only, and not part of the IBpmProcess interface.
	public void clearSteps() {
		if ( steps == null )
			steps = new ArrayList<IBpmProcessStep>();
		else
			steps.clear();
	}

	// The following function is for internal use only, and not part of the IBpmProcess interface.
	public void addStep(BpmProcessStep step) {
		steps.add(step);
	}
	
	// The following function is for internal use only, and not part of the IBpmProcess interface.
	public void clearTransitions() {
		if ( transitions == null )
			transitions = new ArrayList<IBpmProcessTransition>();
		else
			transitions.clear();
	}

	// The following function is for internal use only, and not part of the IBpmProcess interface.
	public void addTransition( BpmProcessTransition transition ) {
		transitions.add(transition);
	}

	public void addError(String what, String where, String stack) throws Exception 
	{
		updateModified();
		errorsList.addError(what, where, stack);
	}

	public List<IBpmProcessError> getErrors() throws Exception 
	{
		return errorsList.getErrors();
	}

	public BpmProcessErrors getErrorsList() {
		return errorsList;
	}
	

	// Implementation of IContextAware interface
	public String getContextID() {
		return this.processID;
	}
	
	public String getRootContextID() {
		return this.processID;
	}
	
    /**
     * Equality rests on processID alone, so a clone equals its original.
     */
    @Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;

		BpmProcess other = (BpmProcess) obj;
		if (processID == null) {
			if (other.processID != null) return false;
		} else if (!processID.equals(other.processID)) return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		return processID == null ? 0 : processID.hashCode();
	}

	/**
	 * The process row is read first because init sets processID and the rest of the fields the
	 * step and transition loads use.
	 */
	protected synchronized void load() throws Exception 
	{
		try ( ISqlWorker worker = DataManager.createWorker(processManager.getDatasource())) 
		{
			ResultSet rs = worker.executeQueryProcResult("spLoadProcess", new Object[] { processID });
			init(rs);
			worker.executeQueryProcOut("spLoadProcessSteps", new Object[] { this }, new int[0]);
			worker.executeQueryProcOut("spLoadProcessTransitions", new Object[] { this }, new int[0]);
		}
	}

	/**
	 * Same as load except that steps come from a different stored procedure.
	 */
	protected synchronized void loadFromIS() throws Exception 
	{
		try ( ISqlWorker worker = DataManager.createWorker(processManager.getDatasource())) 
		{
			ResultSet rs = worker.executeQueryProcResult("spLoadProcess", new Object[] { processID });
			init(rs);
			worker.executeQueryProcOut("spLoadProcessStepsIS", new Object[] { this }, new int[0]);
			worker.executeQueryProcOut("spLoadProcessTransitions", new Object[] { this }, new int[0]);
		}
	}

	// The following function is for internal use only, and not part of the IBpmProcess interface.
	public void init(ResultSet rs) throws Exception 
	{
		processID = rs.getString(1);
		// IDs are trimmed, likely for fixed-width columns; parentStepID is not trimmed.
		if ( processID != null )
			processID = processID.trim();
		parentProcessID = rs.getString(2);
		if ( parentProcessID != null )
			parentProcessID = parentProcessID.trim();
		parentStepID = rs.getString(3);
		processName= rs.getString(4);
		processDefinitionID = rs.getString(5);
		createDate = new Date(rs.getLong(6));
		lastModifiedDate = new Date(rs.getLong(7));
		status = rs.getInt(8);
		createdBy = rs.getString(9);
		lastModifiedBy = rs.getString(10);
	}

	// The following function is for internal use only, and not part of the IBpmProcess interface.
	protected synchronized void save() throws Exception 
	{
		try ( ISqlWorker worker = DataManager.createWorker(processManager.getDatasource()))
		{
			worker.executeUpdateProc("spSaveProcess", new Object[] { this });
		}
	}
	
}
