/*
 * Adapts the portal task business policy to the faces-level ITaskServiceProvider interface,
 * wrapping portal task views, audit entries and search records in small nested adapter classes.
 * Most public methods follow one path: acquire the current context, resolve a task ID to a URI
 * through getURI, delegate to the injected ITaskBizPolicy, then convert the result. Update methods
 * first log any pending updates and send the caller's version number unless a task rule is
 * running. They turn a non-zero result into TaskOutOfDateException, then block in waitForTask
 * until the task's pending-update count drops to zero or WAIT_TIME runs out. Voting and vote
 * removal call stored procedures directly through a SQL worker instead of going through the
 * policy.
 */
package com.talrero.portal.bizPolicy.biz.task.impl;

import com.zallador.caf.shared.task.SharedTaskConstants;
import com.zallador.caf.shared.task.core.model.TaskVotingTable;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.task.ITask;
import com.talrero.caf.faces.data.task.ITaskAudit;
import com.talrero.caf.faces.data.task.ITaskExtendedInfo;
import com.talrero.caf.faces.data.task.ITaskInfo;
import com.talrero.caf.faces.data.task.ITaskSearchRecord;
import com.talrero.caf.faces.data.task.ITaskServiceProvider;
import com.talrero.caf.faces.data.task.impl.TaskOutOfDateException;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.task.ITaskAuditBizPolicy;
import com.talrero.portal.bizPolicy.biz.task.ITaskBizPolicy;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.bizPolicy.impl.Traits;
import com.talrero.portal.mech.task.impl.ISContextWrapper;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.mech.task.impl.TaskVotingHelper;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.sql.impl.SqlUtil;
import com.talrero.portal.service.task.ITaskAuditEntry;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskList;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.service.task.ITaskVotingStrategy;
import com.talrero.portal.service.task.ITaskVotingStrategyProvider;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.service.task.event.impl.TaskVoteEvent;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.PerfUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskServiceProvider implements ITaskServiceProvider {

    private Logger logger = org.slf4j.LoggerFactory.getLogger(this.getClass());
	
	/*default wait time for task changes to be applied*/
	public static final int WAIT_TIME = Integer.parseInt(System.getProperty("task.wait.time", "10000"/*10sec*/));
	
	/**
	 * The one policy that every task read, search, update, create, delete and rollback here is
	 * delegated to; the constructor sets it.
	 */
	ITaskBizPolicy m_taskBizPolicy;
	
	public TaskServiceProvider(ITaskBizPolicy taskBizPolicy) {
		m_taskBizPolicy = taskBizPolicy;
	}
	
	/**
	 * Read-only view over one audit entry. Every getter reads the wrapped entry at call time, and
	 * the class keeps no state of its own beyond that reference.
	 */
	static class TaskAudit implements ITaskAudit {
	    private Logger logger = org.slf4j.LoggerFactory.getLogger(this.getClass());

		ITaskAuditEntry m_taskAuditEntry;
		public TaskAudit(ITaskAuditEntry taskAuditEntry) {
			m_taskAuditEntry = taskAuditEntry;
		}
		public Date getAuditDate() {
			return m_taskAuditEntry.getCreatedDate();
		}
		public String getAuditID() {
			return String.valueOf(m_taskAuditEntry.getID());
		}
		public int getAuditOperation() {
			return m_taskAuditEntry.getOperation();
		}
		public String getAuditSourceID() {
			return m_taskAuditEntry.getSourceURI().toString();
		}
		public String getAuditSourceName() {
		    // A failure while resolving the source principal's name is logged and turned into an
		    // empty name, so a listing of audit entries does not fail because of one entry.
		    try{
		        return TaskHelper.principalName(m_taskAuditEntry.getSourceURI());
		    }catch (Exception e) {
		        logger.warn(e.getMessage(), e);
		        return "";
		    }
		    
		}
		public Map<String,Object> getProperties() {
			return m_taskAuditEntry.getProperties();
		}
		public boolean getRollbackAllowed() {
			return m_taskAuditEntry.canRollback();
		}
	}
	
	/**
	 * Pairs optional task data with task info. getTaskList fills in the data only when asked to,
	 * and getTaskRecords always leaves it null.
	 */
	static class Task implements ITask {
		ITaskData m_taskData;
		ITaskInfo m_taskInfo;
		public Task(ITaskData taskData, ITaskInfo taskInfo) {	
			m_taskData = taskData;
			m_taskInfo = taskInfo;
		}
		
		public ITaskData getTaskData() { 
			return m_taskData; 
		}
		public ITaskInfo getTaskInfo() {
			return m_taskInfo;
		}
	}
	
	/**
	 * A search result holding a task and its business data map; the map is null when the search
	 * asked for no business data.
	 */
	static class TaskSearchRecord implements ITaskSearchRecord {
		Map<String, Object> businessData;
		ITask m_ITask;
		public TaskSearchRecord(ITask taskObj, Map<String, Object> businessDataObj) {
			m_ITask = taskObj;
			businessData = businessDataObj;
		}
		
		public Map<String, Object> getBusinessData() { 
			return businessData; 
		}
		public ITask getTask() {
			return m_ITask;
		}
	}
	
	/**
	 * Searches every task the policy lets the context see. When includeTaskData is true, task data
	 * is loaded for each result, which costs one extra policy read per task.
	 */
	public ITask[] searchAllTasks(TaskSearchQuery taskQuery, boolean includeTaskData) throws Exception {	
		IContext context = this.getCurrentContext();		
		ITaskList taskList = m_taskBizPolicy.searchAllTasks(
				context, taskQuery);
		return getTaskList(context, taskList, includeTaskData);
	}

	public ITask[] searchUserTasks(TaskSearchQuery taskQuery, boolean includeTaskData) throws Exception {
		IContext context = this.getCurrentContext();
		// The searched user is the query's principal when one is given, otherwise the caller.
		IThingID userID = getUserID(taskQuery, context);
		ITaskList taskList = m_taskBizPolicy.searchUserTasks(context, userID, taskQuery);
		return getTaskList(context, taskList, includeTaskData);
	}

    /**
     * Extracts user ID from the provided task query
     * 
     * @param taskQuery Task query
     * @param context CAF context
     * 
     * @return Extracted user ID
     * 
     * @throws PortalException if user ID cannot be found
     */
    protected IThingID getUserID(TaskSearchQuery taskQuery, IContext context) throws PortalException
    {
        final String principalID = taskQuery.getPrincipalID();
        IThingID userID;
        // A non-empty principal is first looked up as a user. If that yields no thing ID, the raw
        // string is tried as a URI, and only a thing ID is accepted. If neither lookup produces
        // one, the result is null. An empty principal means the current user.
        if (StringTools.notEmpty(principalID)) {
        	userID = TaskHelper.getThingID(TaskHelper.lookupPrincipal(principalID, IDirConstants.USER_TYPE));
        	if (userID == null)
        	{
        		final IURI userURI = PortalSystem.getPortalSystem().acquireURI(principalID);
        		if (userURI instanceof IThingID)
        		{
        			userID = (IThingID) userURI;
        		}
        	}
        }
        else {
            userID =  context.getUserID();
        }
        return userID;
    }
	
	/**
	 * The paged records never carry task data; only the business data flag is passed through.
	 */
	public List<ITaskSearchRecord> searchAllTasksPaged(
			TaskSearchQueryV2 taskQuery, boolean businessData) throws Exception {
		IContext context = this.getCurrentContext();		
		List<com.talrero.portal.service.task.ITaskSearchRecord> taskList = m_taskBizPolicy.searchAllTasksPaged(
				context, taskQuery, businessData);
		return getTaskRecords(context, taskList, businessData);
	}

	/**
	 * The count takes the same query and flag as searchAllTasksPaged, so page totals can match the
	 * pages it returns.
	 */
	public int searchAllTasksTotalCount(TaskSearchQueryV2 taskQuery,
			boolean businessData) throws Exception {
		IContext context = this.getCurrentContext();		
		return m_taskBizPolicy.searchAllTasksTotalCount(
				context, taskQuery, businessData);
	}

	public List<ITaskSearchRecord> searchUserTasksPaged(
			TaskSearchQueryV2 taskQuery, boolean businessData) throws Exception {
		IContext context = getCurrentContext();
        IThingID userID = getUserID(taskQuery, context);
		List<com.talrero.portal.service.task.ITaskSearchRecord> taskList = m_taskBizPolicy.
		    searchUserTasksPaged(context, userID, taskQuery, businessData);
		return getTaskRecords(context, taskList, businessData);
	}

	/**
	 * The user is resolved exactly as in searchUserTasksPaged, so the count and the pages refer to
	 * the same user.
	 */
	public int searchUserTasksTotalCount(TaskSearchQueryV2 taskQuery,
			boolean businessData) throws Exception {
		IContext context = getCurrentContext();
        IThingID userID = getUserID(taskQuery, context);
		return m_taskBizPolicy.searchUserTasksTotalCount(context, userID, taskQuery, businessData);
	}

	/**
	 * Builds one Task per list entry, in list order. When task data is wanted, the context's
	 * traits are swapped only around the data read and restored in finally, so an exception from
	 * getTaskData cannot leave the shared context with the access trait cleared.
	 */
	private ITask[] getTaskList(IContext context, ITaskList taskList, boolean includeTaskData) throws Exception {
		ITask[] result = new ITask[taskList.size()];
		
		for (int i=0; i < taskList.size(); i++){
			com.talrero.portal.service.task.ITask taskView = taskList.get(i);
			ITaskData taskData = null;
			if (includeTaskData){
				// Traits are replaced only when the access trait is set. Otherwise the original
				// traits stay in place and the finally just writes them back.
				ITraits originalTraits = context.getTraits();
				/*clear the access trait so task data can be read without access checks*/
				if (originalTraits.hasAccess()){
					ITraits newTraits = new Traits(originalTraits.getTraits());
					newTraits.updateTraits(1, false);
					context.setTraits(newTraits);
				}
				try{
					/*task data is fetched directly by task URI*/
					taskData = (ITaskData)m_taskBizPolicy.getTaskData(context, taskView.getURI());
				}finally{
					context.setTraits(originalTraits);
				}
			}
			// The task info always comes from the search view, whether or not data was loaded.
			result[i] = new Task(taskData, new TaskInfoExtended(taskView));
		}
		return result;
	}
	
	/**
	 * Converts portal search records to faces records, keeping their order. The task data slot is
	 * always null, and business data is copied only when includeBusinessData is true.
	 */
	private List<ITaskSearchRecord> getTaskRecords(IContext context, List<com.talrero.portal.service.task.ITaskSearchRecord> taskRecords, boolean includeBusinessData) throws Exception {
		List<ITaskSearchRecord> result = new ArrayList<ITaskSearchRecord>(taskRecords.size());

		for (com.talrero.portal.service.task.ITaskSearchRecord record : taskRecords) {
			Task task = new Task(null, new TaskInfoExtended(record.getTask()));
			result.add(new TaskSearchRecord(task, includeBusinessData ? record.getBusinessData() : null));
		}
		
		return result;
	}
	
	public void acceptTask(ITaskInfo taskInfo) throws Exception {		
		// Records the current user under acceptedByURI as the only changed property.
		IURI taskURI = getURI(taskInfo.getTaskID());
		
		checkPendingUpdatesTask(taskURI);
		
		boolean insideRule = TaskHelper.getCurrentTaskURI() != null;
		
		IContext context = getCurrentContext();	
		// The cast requires the caller to pass extended info, such as the info from getTaskInfo or
		// a search. Its version number is the one sent with the update.
		int versionNumber = ((ITaskExtendedInfo)taskInfo).getTaskVersionNumber();
		
		Map<String,IThingID> properties = Collections.singletonMap("acceptedByURI", context.getUserID());
		
		// Inside a task rule, the version is passed as 0 and the following flag as false. Outside
		// one, the caller's version and true are passed. Any non-zero result is then raised as
		// TaskOutOfDateException by handleUpdateResult.
		int result = m_taskBizPolicy.updateTask(
				context, taskURI, properties, insideRule ? 0 : versionNumber, !insideRule, false);
		handleUpdateResult(result);
		// Blocks until the task reports no pending updates or WAIT_TIME runs out, unless a task
		// rule is running.
		waitForTask(taskURI);
	}
	
	public String getDelegatedBy(String userID,String taskID) throws Exception {
		IContext context = getCurrentContext();
		IURI taskURI = getURI(taskID);	
		// A null user ID means the caller.
		IURI userURI = (userID != null) ? getURI(userID) : context.getUserID();		
		return TaskHelper.principalName(m_taskBizPolicy.getTaskDelegatedBy(
			context, taskURI, userURI));
	}
	
	public void delegateTask(String taskID, String[] fromUserID, String[] toUserID, boolean overwriteExisting) throws Exception {		
		// An empty task ID is logged and ignored rather than raised as an error.
		if (StringTools.isEmpty(taskID)) {
			logger.warn("Empty Task ID, failed to delegate Task with an missing task id.");
			return;
		}

		boolean insideRule = TaskHelper.getCurrentTaskURI() != null;
		
		IContext context = getCurrentContext();
		// The current info supplies the version number and, when merging, the existing delegation
		// lists and map.
		TaskInfoExtended taskInfoEx = (TaskInfoExtended)getTaskInfo(taskID);

		int versionNumber = taskInfoEx.getTaskVersionNumber();
		String[] delegateFrom = null; 
	    String[] delegateTo = null;
		// Without overwriting, the task's existing lists are the default result. With overwriting,
		// the given arrays are used as they are whenever the pairing step below does not run.
		if (!overwriteExisting) {
			delegateFrom = taskInfoEx.getDelegatedFromList();
			delegateTo = taskInfoEx.getDelegatedToList();
		} else {
			delegateFrom = fromUserID;
			delegateTo = toUserID;
		}

		Map<String, String> delegateMap = null;
		if (overwriteExisting) {
			delegateMap = new HashMap<String, String>();
		} else {
			delegateMap = taskInfoEx.getDelegationMap();
		}

		// Pairs are merged only when both arrays exist and there are at least as many targets as
		// sources; extra targets are ignored. A repeated source keeps its last target. The lists
		// are rebuilt from the map, whose keySet and values iterate in matching order. Example:
		// existing a→b, from [a, c] and to [d, e, f] give a→d and c→e.
		if (fromUserID != null && toUserID != null && fromUserID.length<=toUserID.length) {
			for (int ix = 0; ix < fromUserID.length; ix++) {
				delegateMap.put(fromUserID[ix], toUserID[ix]);
			}
			delegateFrom = delegateMap.keySet().toArray(new String[delegateMap.size()]);
			delegateTo = delegateMap.values().toArray(new String[delegateMap.size()]);
		}
		
		// Both list properties are always sent, even when one of them is null.
		Map<String, String[]> properties = new HashMap<String, String[]>();
		properties.put("delegatedFromList", delegateFrom);
		properties.put("delegatedToList", delegateTo);
		
		IURI taskURI = getURI(taskID);
		
		int result = m_taskBizPolicy.updateTask(
				context, taskURI, properties, insideRule ? 0 : versionNumber, !insideRule, false);
		
		handleUpdateResult(result);		
        waitForTask(taskURI);
	}
	
	public void deleteTask(String taskID) throws Exception {
		// Deletes with the caller's context, with no version check, no pending-update check and no
		// wait.
		m_taskBizPolicy.delete(getCurrentContext(), getURI(taskID));
	}
		
	@Override
	public ITaskData getTaskData(String taskID) throws Exception {
		IContext context = getCurrentContext();
		IURI taskURI = getURI(taskID);
		
		/*the task itself is read with the caller's traits; task data is then read without access checks*/
		com.talrero.portal.service.task.ITask task = m_taskBizPolicy.getTask(context, taskURI);
		// A missing task is reported with the same not-found message that getTaskInfo uses, before
		// any trait change.
		if (task == null) {
			throw new PortalException(TaskUi.class, "POP.017.0017", new Object[] { taskID });
		}
	
		ITraits originalTraits = context.getTraits();	
		// Clears the bit with value 1 from the caller's trait mask and keeps the other bits; a
		// mask of 5 becomes 4. The finally restores the original traits object on success and on
		// failure.
		ITraits newTraits = new Traits(originalTraits.getTraits() & ~1);
		context.setTraits(newTraits);
		
		try {
			Object taskData = m_taskBizPolicy.getTaskData(context, taskURI);
			return (ITaskData)taskData;
		} finally {
		    context.setTraits(originalTraits); // restore the original traits
		}
	}
	
	public ITaskInfo getTaskInfo(String taskID) throws Exception {
		com.talrero.portal.service.task.ITask task = 
			m_taskBizPolicy.getTask(getCurrentContext(), getURI(taskID));
		if (task == null) {
			throw new PortalException(TaskUi.class, "POP.017.0017", new Object[] { taskID });
		}
		// The extended wrapper carries the version number and changed properties that the update
		// methods cast for.
		return new TaskInfoExtended(task);
	}
		
	public String queueNewTask(String taskTypeID, ITaskInfo taskInfo, ITaskData taskData) throws Exception {
		IContext context = getCurrentContext();
		IURI taskDefURI = getTaskDefinitionURI(taskTypeID);
		// Properties start as a copy of the info's changed properties, so the conversions below do
		// not touch the caller's info. With no info, only taskData is set.
		Map<String,Object> properties = (taskInfo != null) ? 
			new HashMap<String,Object>(((ITaskExtendedInfo)taskInfo).getChangedProperties()) : new HashMap<String,Object>(2);
			
		Object priority = properties.get("priority");
		// Priority and status may arrive as strings and are then converted with TaskHelper to
		// their integer form. Values of other types pass through unchanged.
		if ( priority instanceof String ) {
			properties.put("priority",TaskHelper.getIntPriority((String) priority));
		}
		
		Object status = properties.get("status");
		if ( status instanceof String ) {
			properties.put("status",TaskHelper.getIntStatus((String) status));
		}

		properties.put("taskData",(taskData));
		IURI taskURI = m_taskBizPolicy.createTask(context, taskDefURI, properties);
		waitForTask(taskURI);		
		// The cast requires the created URI to be a thing ID; its DB ID is returned as a string.
		return ((IThingID) taskURI).getDbID().toString();
	}
	
	public void unacceptTask(ITaskInfo taskInfo) throws Exception {
		IURI taskURI = getURI(taskInfo.getTaskID());
		
		checkPendingUpdatesTask(taskURI);
		
		boolean insideRule = TaskHelper.getCurrentTaskURI() != null;
		
		IContext context = getCurrentContext();	
		int versionNumber = ((ITaskExtendedInfo)taskInfo).getTaskVersionNumber();
		
		// Mirrors acceptTask, but records the user under unacceptedByURI.
		Map<String,IThingID> properties = Collections.singletonMap("unacceptedByURI", context.getUserID());
		
		int result = m_taskBizPolicy.updateTask(
				context, taskURI, properties, insideRule ? 0 : versionNumber, !insideRule, false);
		
		handleUpdateResult(result);
		waitForTask(taskURI);
	}

	public void updateTask(ITaskInfo taskInfo, ITaskData taskData) throws Exception {
		IURI taskURI = getURI(taskInfo.getTaskID());
		
		checkPendingUpdatesTask(taskURI);
		
		// Rule detection here calls isCurrentTaskRuleThread with this task's URI. The other update
		// methods only test whether any current task URI is set.
		boolean insideRule = TaskHelper.isCurrentTaskRuleThread(taskURI);
		
		IContext context = getCurrentContext();	
		int versionNumber = ((ITaskExtendedInfo)taskInfo).getTaskVersionNumber();
		
		Map<String,Object> properties = new HashMap<String,Object>(
			((ITaskExtendedInfo)taskInfo).getChangedProperties());
		// A null data argument adds no taskData property, so only the changed info properties are
		// sent.
		if (taskData != null){
			properties.put("taskData", taskData);
		}
		
		int result = m_taskBizPolicy.updateTask(
				context, taskURI, properties, insideRule ? 0 : versionNumber, !insideRule, false);
		
		handleUpdateResult(result);	
		waitForTask(taskURI);		
	}
	
	public String getTaskTypeName(String taskTypeID) throws Exception {
		IURI taskDefURI = getURI(taskTypeID);
		ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(taskDefURI);
		String taskTypeName = taskDef.getDescription();
		// Falls back to the definition's name when its description is empty.
		if (StringTools.isEmpty(taskTypeName)){
			taskTypeName = taskDef.getName();
		}
		return taskTypeName;
	}

	public String getTaskTypeID(String taskID) throws Exception {
		IURI taskURI = getURI(taskID);
		// Reads the task through the task service directly, not through the policy with the
		// caller's context.
		com.talrero.portal.service.task.ITask task = TaskHelper.getTaskService().getTask(taskURI);
		ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(
			task.getTaskDefinitionURI());
		return taskDef.getTaskTypeID();
	}
	
	public boolean canUser(String taskID, String accessRight) throws Exception {
		IURI uri = TaskHelper.getURI(taskID);
		// An ID that does not resolve yields false instead of an exception. The last argument to
		// the policy's canUser is passed as null.
		if ( uri == null ) {
			return false;
		}
		final IContext context = this.getCurrentContext();
		return m_taskBizPolicy.canUser(context, uri, accessRight, null);
	}
		
	public ITaskAudit[] getTaskAudit(String taskID) throws Exception {
		IURI taskURI = getURI(taskID);
		IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		ITaskAuditBizPolicy auditPolicy = (ITaskAuditBizPolicy)bpm.getBizPolicy("taskAudit");
		// The audit policy is fetched by name from the policy manager on every call.
		List<ITaskAuditEntry> audit = auditPolicy.getTaskAudit(getCurrentContext(), taskURI);
		ITaskAudit[] result = new ITaskAudit[audit.size()];
		for (int i=0; i < result.length; i++) {
			result[i] = new TaskAudit(audit.get(i));
		}
		return result;
	}	
	
	public ITaskAudit[] getTaskAudit(String taskID,int pageNumber, int pageSize) throws Exception {
		IURI taskURI = getURI(taskID);
		IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		ITaskAuditBizPolicy auditPolicy = (ITaskAuditBizPolicy)bpm.getBizPolicy("taskAudit");
		// Turns a 1-based page into an inclusive 1-based index range: page 2 with size 10 gives 11
		// to 20. A page size of zero or less, or a page number low enough to make the start
		// negative, returns null instead of an array.
		int fromIndex = ((pageNumber -1)  * pageSize)+1;
		int endIndex = fromIndex + pageSize - 1;
		
		//Check validity of fromIndex and endIndex
		if(fromIndex >= 0 && endIndex >= fromIndex){
			List<ITaskAuditEntry> audit = auditPolicy.getTaskAudit(getCurrentContext(), taskURI, fromIndex,endIndex);	
			ITaskAudit[] result = new ITaskAudit[audit.size()];
			for (int i=0; i < result.length; i++) {
				result[i] = new TaskAudit(audit.get(i));
			}
			return result;
		}else{
			return null;
		}
	}	
	
	/**
     * Insert a task vote for a task for the current user.
     * @param taskID
     * @param status
     * @throws Exception
     */
	public void voteTask(String taskID, String status) throws Exception {
		// Fails early with a PortalException when the helper reports that the task cannot be voted
		// on, before any database work.
		if (!TaskVotingHelper.canVoteTask(taskID)) {
			throw new PortalException(new Throwable("Task with id " + taskID + " is not votable."));
		}

		ISqlWorker worker = DataManager.createWorker();
		IThingID taskURI = (IThingID)TaskHelper.getURI(taskID);
		// The timestamp comes from the database clock. Local time is used only when the DB time
		// query throws, and a null DB time leaves the timestamp at 0.
		long timestamp = 0;
		try {
			Date dbTime = SqlUtil.getDBTime(worker);
			if (dbTime != null) {
				timestamp = dbTime.getTime();
			}
		}
		catch (Exception e) {
			logger.warn("Failed to obtain DB server time, local time will be used instead", e);
			timestamp = System.currentTimeMillis();
		}
		int userID = getCurrentContext().getUserID().getDbID();
		
		// Argument order for spTaskVoteAdd: task DB ID, timestamp in milliseconds, voter DB ID,
		// then the status converted to its integer form.
		Object[] args = { 
				taskURI.getDbID(),
				timestamp, 
				userID,
				TaskHelper.getIntStatus(status)
		};
		
		/*For an audit entry */
		Map<String,Object> auditProperties = Collections.singletonMap("voted", (Object)status);
		try {
			worker.executeUpdateProc("spTaskVoteAdd", args);
			// After the vote row is written, an audit entry carrying the voted status is added.
			// The task is then reread so that the vote event carries its current version number. A
			// SQLException is passed to TaskVotingHelper.handleException, and the worker is closed
			// in every case.
			addTaskAuditRecord(taskID, 29, null, auditProperties);
			/*raise task vote event*/
			TaskInfoExtended taskInfo = (TaskInfoExtended)getTaskInfo(taskID);
			TaskVoteEvent taskVoteEvent = new TaskVoteEvent(taskURI, userID, taskInfo.getTaskVersionNumber());
			taskVoteEvent.raise();

		} catch (SQLException e) {
			TaskVotingHelper.handleException("Failed to perform vote on task " + taskURI.getDbID(), e);
		} finally {
			if (worker != null) {
				worker.close();
			}
		}
	}
    
    /**
     * Check if the voting threshold is reached for a given task
     * 
     * @param taskID
     * @return boolean
     */
    @Override
    public boolean isThresholdReached(String taskID) throws PortalException  {
    	// The task's voting table string is parsed into a strategy name and a value, and the named
    	// strategy decides from the task ID and that value. Any failure, including a missing task,
    	// is rethrown wrapped in PortalException.
    	try {
            ITaskSystem tSystem = PortalSystem.getComponentProvider(ITaskSystem.class);
            
            ITaskVotingStrategyProvider tvsp = tSystem.getTaskVotingService().getTaskVotingStrategyProvider();
	        // get voting strategy and threshold
		    String votingTable = getTaskInfo(taskID).getTaskVotingTable();
		    TaskVotingTable table = new TaskVotingTable(votingTable);
		    ITaskVotingStrategy strategy = tvsp.getStrategyByName(table.getStrategy());
		    if (logger.isDebugEnabled()) {
				logger.debug("Applying voting strategy " + strategy.toString() + " for task " + taskID);
		    }
	        return strategy.apply(taskID, table.getValue());
	    }
		catch (Exception e) {
			throw new PortalException(e);
		}
    }
 
    @Override
    public void removeTaskVotes(String taskID) throws Exception {
		// The cast requires the task ID to resolve to a thing ID, since only its DB ID is passed
		// to spTaskVoteRemove.
		IThingID taskURI = (IThingID)TaskHelper.getURI(taskID);

		Object[] args = {
				taskURI.getDbID()
		};
		
		try {
            // Try-with-resources closes the worker before a SQLException reaches the outer catch
            // and TaskVotingHelper.handleException.
            try (ISqlWorker worker = DataManager.createWorker())
            {
                worker.executeUpdateProc("spTaskVoteRemove", args);
            }
		} catch (SQLException e) {
			TaskVotingHelper.handleException("Failed to remove task votes for task " + taskURI.getDbID(), e);
		}
    }
    
	public void addTaskAuditRecord(String taskID,int operation, String sourceID, Map<String,?> properties) throws Exception {
		IURI taskURI = TaskHelper.getURI(taskID);
		// The source ID is looked up as a principal. When that gives nothing, the current user
		// becomes the audit source.
		IURI principalUri = TaskHelper.lookupPrincipal(sourceID);
		if(principalUri == null){
			principalUri = ContextFactory.acquireContext(true).getUserID();
		}
		TaskHelper.getTaskAuditService().createNewAuditEntry(taskURI, principalUri, operation, properties);
	}
		
	public void rollbackTask(String taskID, String auditID) throws Exception {
		IURI taskURI = getURI(taskID);
		// The audit ID must be a decimal integer; otherwise parseInt throws before the policy is
		// called.
		int auditEntryID = Integer.parseInt(auditID);
		m_taskBizPolicy.rollbackTask(getCurrentContext(), taskURI, auditEntryID);
	}

	public ITaskInfo getCurrentTask() throws Exception {
		IURI taskURI = TaskHelper.getCurrentTaskURI();
		// With no current task URI set, the result is null. Otherwise the URI's DB ID is resolved
		// back through getTaskInfo.
		return (taskURI != null) ? getTaskInfo(getID(taskURI)) : null;
	}
	
	@Override
	public String getCurrentUserID() throws Exception {
	    return TaskHelper.principalName(getCurrentContext().getUserID());
	}
	
	/**
     * Clears the logical server name of the monitor configuration portlet if one is set.
     * @throws Exception
     */
	public void setDefaultMonitorISConfig() throws Exception {
	    IThingID configPortletID = (IThingID)PortalSystem.getPortalSystem().acquireURI("/portlet/wm_bam_ws_config");
	    // Does nothing if the portlet URI does not resolve or its logical server name is already
	    // empty. Otherwise the property is written back as an empty string through the portlet's
	    // business policy.
	    if(configPortletID != null){
	        IContext context = ContextFactory.acquireContext(true);
	        IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
	        IPortletBean pb = pp.getPortletBean(configPortletID, context.getUserID());
	        String logicalServer = (String)pb.getProperty("logicalServerName");
	        if(StringTools.notEmpty(logicalServer)){
	            IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
	            IBasicPolicy bp = (IBasicPolicy)bpm.getBizPolicy(configPortletID);
	            Map<String, String> properties =Collections.singletonMap("logicalServerName", "");
	            bp.updateProperties(context, configPortletID, properties);
	        }
	    }
	}
	
	/**
     * Retrieves a given process' deployment version.
     * 
     * @param processInstanceID
     * @return String
     */
	public String getProcessDeployVersion(String processInstanceID) throws Exception {
	    ISContextWrapper contextWrapper = null;
	    try {
	        // Falls back to "1" with a warning when no connection can be acquired, or when the
	        // service result has no data map or no deploymentVersion. The acquired context is
	        // released in finally on every path, including the early returns.
	        contextWrapper = TaskHelper.acquireISContext(SharedTaskConstants.TaskEngineConfigIS.PE);
	        if( contextWrapper == null ){
	            logger.warn("Unable to acquire IS connection");
	            return "1"; // fall back to version 1
	        }
	        Map<String, Object> result = TaskHelper.invokeService(contextWrapper.getContext(), "pub.monitor.process.instance:getInstanceModelInfo", Collections.singletonMap("instanceID", processInstanceID));
	        Object deployVersion = null;
	        Map<?, ?> data = (Map)result.get("data");		
	        if( data != null ) {
	            deployVersion = data.get("deploymentVersion");
	        }
	        if( deployVersion == null ) {
	            logger.warn("Unable to determine deployVersion for PID: "  + processInstanceID + " - " + data );
	            return "1"; // fall back to version 1
	        }
	        return deployVersion.toString();
	    }finally{
	        if(contextWrapper != null){
	            TaskHelper.releaseISContext(SharedTaskConstants.TaskEngineConfigIS.PE, contextWrapper, false);
	        }
	    }
	}
	
	/**
     * Check if a process instance is archived.
     * 
     * @param processID
     * @return boolean
     */
    public boolean isProcessArchived(String processID) throws Exception {
    	return TaskHelper.getTaskProcessAuditService().isProcessArchived(processID);
    }

	/**
     * Get task entity by task instance ID
     * @param taskID
     * @return ITask
     * @throws PortalException
     */
	public com.talrero.portal.service.task.ITask getTaskForTaskID(String taskID) throws PortalException {
		IContext context = getCurrentContext();
		// Unlike getTaskInfo, this returns whatever the policy gives for a missing task instead of
		// raising the not-found error.
		return m_taskBizPolicy.getTask(context, getURI(taskID));
	}
	
	/**
	 * A convenience method to get the current CAF context.
	 * 
	 * @return the current context
	 * @throws PortalException if it can't acquire the context
	 */	
	protected IContext getCurrentContext() throws PortalException {
		// Each call asks the provider again. The methods above call it once per operation and
		// reuse that context for their trait swaps.
		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);
		return cp.acquireContext(true);
	}
	
	/**
	 * Resolves the task ID to an URI. The task ID may be the DB ID in integer
	 * format (in which case the URI is DB-ID based) or an URI.
	 * 
	 * @param id the task ID
	 * @return a valid IURI instance, never null
	 * @throws PortalException if it can't resolve the ID to a valid URI
	 */	
	public static IURI getURI(String id) throws PortalException {
        IURI uri = null;       
        try {       
            // Only IDs whose first character is a digit are tried as DB IDs. "42" is converted to
            // a thing ID. "42abc", or a number beyond int range, throws NumberFormatException and,
            // like a null conversion, falls through to URI resolution. Null or empty IDs go
            // straight to acquireURI.
            if (id != null && id.length() > 0 && Character.isDigit(id.charAt(0))) {       
                int dbID = Integer.parseInt(id);      
                IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
                uri = mm.getDefaultContext().getThingIDService().convertToCurrentFormat(dbID);
                if (uri != null) {     
                    return uri;
                }       
            }       
        } 
        catch (NumberFormatException e) {
            // not a plain integer ID - fall through and resolve it as an URI
        }

        uri = PortalSystem.getPortalSystem().acquireURI(id);
        // Any ID that resolves to nothing is reported with the not-found message also used for
        // missing tasks.
        if (uri == null) {      
            throw new PortalException(TaskUi.class, "POP.017.0017", 
                new Object[] { id });       
        }       
        return uri;
	}

	/**
	 * Gets the DB ID of the given task URI.
	 * 
	 * @return null if the URI is not a thing ID
	 */
	protected String getID(IURI uri) {
		// Only thing IDs carry a DB ID, so any other URI kind gives null.
		if (uri instanceof IThingID) {
			return ((IThingID)uri).getDbID().toString();
		}
		return null;
	}

	protected IURI getTaskDefinitionURI(String taskID) throws PortalException {
		// Task type IDs are resolved only as URIs, with no DB-ID path, and an unknown one is
		// reported under its own message key.
		IURI uri = PortalSystem.getPortalSystem().acquireURI(taskID);
		if (uri == null) {
			throw new PortalException(
					TaskUi.class, "POP.017.0016", new Object[] { taskID } );
		}
		return uri;
	}
	
	protected void handleUpdateResult(int result) throws PortalException {
		// Zero is the only result treated as success. Any other value becomes
		// TaskOutOfDateException with the localized message.
		if (result != 0) {
			String error = 
				PortalSystem.localizeMessage(TaskUi.class, "POP.017.0037", null, true);
			throw new TaskOutOfDateException(error);
		}
	}
	
	protected void checkPendingUpdatesTask( IURI taskURI ) throws PortalException {
	    
	    // bypass pending update check within task rule voting
	    if ( TaskHelper.getCurrentTaskURI() != null ) {
	        return;
	    }
	    
	    IContext context = getCurrentContext();
	    com.talrero.portal.service.task.ITask task = m_taskBizPolicy.getTask(context, taskURI);
	    
	    // A positive pending-update count is only logged; the update that follows goes ahead
	    // either way.
	    if( task.getPendingUpdates() > 0 ) 
	    {
	        logger.info("Task "+taskURI+" being updated, but has not finished previous update cycle");
	    }
	}
	
	/**
	 * Performance token shared by every waitForTask call, created when the class loads.
	 */
	static Object applyChangesWaitToken = PerfUtil.actionInit("Task","TaskApplyChangesWait");
	protected void waitForTask( IURI taskURI ) throws PortalException {
	    
	    // bypass waiting within task rule voting
	    if ( TaskHelper.getCurrentTaskURI() != null ) {
	        return;
	    }
	    
	    PerfUtil.actionStart(applyChangesWaitToken);
	    IContext context = getCurrentContext();
	    
	    // The task is polled with access-free traits, so the wait does not depend on the caller's
	    // read rights. The caller's traits are put back in finally.
	    ITraits cachedTraits = context.getTraits();
	    context.setTraits(Traits.ACCESS_FREE_TRAITS);
	    try {
		    com.talrero.portal.service.task.ITask task = m_taskBizPolicy.getTask(context, taskURI);
		    // The deadline is fixed once. With the default 10000 ms, a task still pending 10
		    // seconds after the first read stops the loop at the next check.
		    long waitUntil = System.currentTimeMillis()+WAIT_TIME;
		    while( task != null && task.getPendingUpdates() > 0 && System.currentTimeMillis() < waitUntil ) 
		    {
		        /*wait (leaving lock and context), allowing other task updates to complete*/
		        try {
		            // Waiting requires holding the monitor of the URI object passed in. A notify
		            // on that same object wakes the loop early; otherwise each wait lasts up to
		            // WAIT_TIME, so a single wait can reach the deadline by itself. An interrupt
		            // just ends the current wait, and the task is read again.
		            synchronized (taskURI) {
		                taskURI.wait(WAIT_TIME);
		            }
		        }catch( InterruptedException ie){
		        }

                if( System.currentTimeMillis() > waitUntil ) {
                    logger.warn("Task lock for task '"+taskURI+"' not released for "+WAIT_TIME + "ms"+" , UI slowness may occur");
                }

                // Reading the task again each round picks up its current pending count; a null
                // task ends the loop.
                task = m_taskBizPolicy.getTask(context, taskURI);
		    }
		    
		    // Reports a task still mid-update only after the deadline has passed, whether the loop
		    // ended by timeout or the task finished late.
		    if (WAIT_TIME >= 0 && System.currentTimeMillis() > waitUntil) {
			    logger.info("Task ["+taskURI+"] has not completed update cycle");  
		    }
	    } finally {
		    if (context != null){
		    	context.setTraits(cachedTraits);	
		    }
		    // The performance action is ended on every path once it has started. The early return
		    // above happens before it starts.
		    PerfUtil.actionEnd(applyChangesWaitToken);
	    }
	}
	
	/**
	 * Pairs keys with values by index: keys [a, b, c] with values [1, 2] give a→1, b→2 and c→null.
	 * A repeated key keeps the later value, extra values are ignored, and null or empty keys give
	 * an empty map.
	 */
	protected Map<String,String> createStringMap( String[] keys, String[] values ) {
	    Map<String,String> returnMap = new HashMap<String,String>();
	    if ( keys != null && keys.length > 0 ) {
	        for( int ix = 0;ix<keys.length;ix++ ) {
	            String key = keys[ix];
	            String val = null;
	            if ( values != null && values.length > ix ) {
	                val = values[ix];
	            }
	            
	            returnMap.put(key,val);
	        }
	    }
	    return returnMap;
	}

}
