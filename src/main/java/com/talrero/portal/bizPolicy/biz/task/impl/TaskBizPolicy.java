package com.talrero.portal.bizPolicy.biz.task.impl;

import com.talrero.caf.faces.data.task.impl.TaskServiceProviderFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.meta.impl.ContainerPolicy;
import com.talrero.portal.bizPolicy.biz.task.ITaskBizPolicy;
import com.talrero.portal.bizPolicy.command.task.CreateNewTask;
import com.talrero.portal.bizPolicy.command.task.FormFlowTaskNotify;
import com.talrero.portal.bizPolicy.command.task.GetTask;
import com.talrero.portal.bizPolicy.command.task.GetTaskData;
import com.talrero.portal.bizPolicy.command.task.GetTaskDelegatedBy;
import com.talrero.portal.bizPolicy.command.task.IsTaskAssignedToUser;
import com.talrero.portal.bizPolicy.command.task.ListTasks;
import com.talrero.portal.bizPolicy.command.task.RollbackTask;
import com.talrero.portal.bizPolicy.command.task.SearchTasksPaged;
import com.talrero.portal.bizPolicy.command.task.SearchTasksPagedTotalCount;
import com.talrero.portal.bizPolicy.command.task.UpdateTask;
import com.talrero.portal.bizPolicy.command.task.webservice.GetRecalculationStatusWS;
import com.talrero.portal.bizPolicy.command.task.webservice.SetInstancesStatusWS;
import com.talrero.portal.bizPolicy.command.task.webservice.StartVoteRecalculationWS;
import com.talrero.portal.bizPolicy.command.task.webservice.StopVoteRecalculationWS;
import com.talrero.portal.bizPolicy.command.task.webservice.VoteTaskWS;
import com.talrero.portal.mech.task.impl.TaskMechanics;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskList;
import com.talrero.portal.service.task.ITaskSearchRecord;
import com.talrero.portal.service.task.RecalculationStatus;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Business policy for tasks; each public operation looks up a named command through getCommand and
 * hands its arguments on, so a misspelled command name fails at call time, not at startup.
 */
public class TaskBizPolicy extends ContainerPolicy implements ITaskBizPolicy {

  @Override
public void init(IComponentData componentData, String phase) throws InitializationException {
    super.init(componentData, phase);

    // Registers this policy with the faces task layer only after super.init has run, so the
    // provider never sees a half-initialised policy.
    TaskServiceProviderFactory.setTaskServiceProvider(new TaskServiceProvider(this));
  }

  @Override
public void shutdown() {
    // Clears the provider before the parent shuts down, so callers of the factory stop reaching
    // this policy while it is torn down.
    TaskServiceProviderFactory.setTaskServiceProvider(null);
    super.shutdown();
  }

  /**
   * Create a generic task
   * 
   * @param context
   * @param taskDefinitionURI
   * @param properties
   * @return New Task's ID
   * @throws BizException
   */
  @Override
  public IURI createTask(IContext context, IURI taskDefinitionURI, Map<String, ?> properties)
	  throws BizException {
    CreateNewTask command = (CreateNewTask) getCommand(context, "createNewTask");
    // Passes null for the second argument, as getTask and updateTask do here.
    return command.createNewTask(context, null, taskDefinitionURI, properties);
  }

  /**
   * Rollback the task to a previous state
   * 
   * @param context
   * @param taskURI
   * @param auditEntryID
   * @throws BizException
   */
  @Override
  public void rollbackTask(IContext context, IURI taskURI, int auditEntryID) throws BizException {
    RollbackTask cmd = (RollbackTask) getCommand(context, "rollbackTask");
    cmd.revertTask(context, taskURI, auditEntryID);
  }

  /**
   * Get an object representing a task. This does not contain the task document.
   * 
   * @param context
   * @param taskURI
   * @throws BizException
   */
  @Override
  public ITask getTask(IContext context, IURI taskURI) throws BizException {
    GetTask getTask = (GetTask) getCommand(context, "getTask");
    return getTask.getTask(context, null, taskURI);
  }

  /**
   * @param context
   * @param taskURI
   * @return The document content associated with the task
   * @throws BizException
   */
  @Override
  public Object getTaskData(IContext context, IURI taskURI) throws BizException {
    GetTaskData getTaskData = (GetTaskData) getCommand(context, "getTaskData");
    // The false flag is fixed here, so this entry point always calls getTaskData the same way.
    return getTaskData.getTaskData(context, taskURI, false);
  }

  /**
   * Check if a task is assigned to a user
   * 
   * @param context
   * @param taskURI
   * @param principalURI
   * @return true if the task is assigned to the user
   * @throws BizException
   */
  @Override
  public boolean isTaskAssignedToUser(IContext context, IURI taskURI, IURI principalURI) throws BizException {
    IsTaskAssignedToUser cmd = (IsTaskAssignedToUser) getCommand(context, "isTaskAssignedToUser");
    return cmd.isTaskAssignedToUser(context, taskURI, principalURI);
  }

  /**
   * This method returns the user on whose behalf the task was delegated to the current user.
   * 
   * @param context
   * @param taskURI
   * @param principalURI
   * @return delegateByUser
   * @throws BizException
   */
  @Override
  public IURI getTaskDelegatedBy(IContext context, IURI taskURI, IURI principalURI) throws BizException {
    GetTaskDelegatedBy cmd = (GetTaskDelegatedBy) getCommand(context, "getTaskDelegatedBy");
    // GetTaskDelegatedBy exposes its lookup under the name isTaskAssignedToUser; the result is the
    // delegating user's URI, not a boolean.
    return cmd.isTaskAssignedToUser(context, taskURI, principalURI);
  }

  /**
   * Updates a task.
   * 
   * @param context
   * @param taskURI
   * @param properties Map of tasks properties
   * @throws BizException
   */
  public int updateTask(IContext context, IURI taskURI, Map<String, ?> properties) throws BizException {
    // Defaults are version 0, lockTask true and hiddenUpdate false; callers needing a versioned or
    // hidden update must use the six-argument form.
    return updateTask(context, taskURI, properties, 0, true, false);
  }

  /**
   * Updates a task.
   * 
   * @param context
   * @param taskURI
   * @param properties Map of tasks properties
   * @param taskVersionNumber
   * @param lockTask
   * @param hiddenUpdate
   * @throws BizException
   */
  @Override
  public int updateTask(IContext context, IURI taskURI, Map<String, ?> properties, int taskVersionNumber,
      boolean lockTask, boolean hiddenUpdate) throws BizException {
    UpdateTask updateTask = (UpdateTask) getCommand(context, "updateTask");
    // Every update through this policy is tagged TaskMechanics.REMOTE_SYNC_UPDATE.
    return updateTask.updateTask(context, null, taskURI, properties, taskVersionNumber,
	    lockTask, TaskMechanics.REMOTE_SYNC_UPDATE, hiddenUpdate);
  }

  /**
   * Returns all the tasks
   * 
   * @param context
   * @return List of all tasks
   * @throws BizException
   */
  public ITaskList listAllTasks(IContext context) throws BizException {
    ListTasks listTasks = (ListTasks) getCommand(context, "listTasks");
    // Null principal and null query with false select every task regardless of user.
    return listTasks.listTasks(context, null, null, false);
  }

  /**
   * Returns all tasks visible to the user
   * 
   * @param context
   * @param principalURI
   * @return List of all tasks visible to principalURI
   * @throws BizException
   */
  public ITaskList listUserTasks(IContext context, IURI principalURI) throws BizException {
    ListTasks listTasks = (ListTasks) getCommand(context, "listTasks");
    // Same command as listAllTasks; the principal plus true restricts the list to tasks that
    // principal can see.
    return listTasks.listTasks(context, principalURI, null, true);
  }

  /**
   * Return all tasks that satisfy the <code>taskQuery</code>
   * 
   * @param context
   * @param taskQuery
   * @return List of all tasks matching taskQuery
   * @throws BizException
   */
  @Override
  public ITaskList searchAllTasks(IContext context, TaskSearchQuery taskQuery) throws BizException {
    ListTasks listTasks = (ListTasks) getCommand(context, "listTasks");
    // The "all" variant: no principal and false, so only taskQuery limits the result.
    return listTasks.listTasks(context, null, taskQuery, false);
  }

  /**
   * Return all tasks that satisfy the <code>taskQuery</code>
   * 
   * @param context
   * @param principalURI
   * @param taskQuery
   * @return List of all tasks matching taskQuery
   * @throws BizException
   */
  @Override
  public ITaskList searchUserTasks(IContext context, IURI principalURI, TaskSearchQuery taskQuery)
	  throws BizException {
    ListTasks listTasks = (ListTasks) getCommand(context, "listTasks");
    // The user variant: principal plus true applies visibility on top of taskQuery.
    return listTasks.listTasks(context, principalURI, taskQuery, true);
  }
  
  /**
   * Return list of task records visible to principal that satisfy the <code>taskQuery</code>, paged, sorted.
   * taskQuery.getOffset() allows to start after a specific record offset
   * taskQuery.getLimit() allows to set max number of results to return 
   * 
   * @param context
   * @param principalURI
   * @param taskQuery
   * @return List of tasks matching taskQuery
   * @throws BizException
   */
  @Override
  public List<ITaskSearchRecord> searchUserTasksPaged(IContext context, IURI principalURI,
	  TaskSearchQueryV2 taskQuery, boolean businessData) throws BizException {
    SearchTasksPaged searchTasksPaged = (SearchTasksPaged) getCommand(context, "searchTasksPaged");

    // Must pass the same principal flag as searchUserTasksTotalCount, or page contents and totals
    // disagree.
    return searchTasksPaged.searchTasksPaged(context, principalURI, taskQuery, true, businessData);
  }

  /**
   * Return task count that satisfy the <code>taskQuery</code>
   * 
   * @param context
   * @param principalURI
   * @param taskQuery
   * @return count of tasks matching taskQuery
   * @throws BizException
   */
  @Override
  public int searchUserTasksTotalCount(IContext context, IURI principalURI, TaskSearchQueryV2 taskQuery,
	  boolean businessData) throws BizException {
    SearchTasksPagedTotalCount command = (SearchTasksPagedTotalCount) getCommand(context,
	    "searchTasksPagedTotalCount");

    // Kept parallel to searchUserTasksPaged so the count matches the paged result set.
    return command.searchTasksPagedTotalCount(context, principalURI, taskQuery, true, businessData);
  }

  /**
   * Return list of task records that satisfy the <code>taskQuery</code>, paged, sorted. taskQuery.getOffset()
   * allows to start after a specific record offset taskQuery.getLimit() allows to set max # results to return
   * 
   * @param context
   * @param taskQuery
   * @return List of tasks matching taskQuery
   * @throws BizException
   */
  @Override
  public List<ITaskSearchRecord> searchAllTasksPaged(IContext context, TaskSearchQueryV2 taskQuery,
	  boolean businessData) throws BizException {
    SearchTasksPaged searchTasksPaged = (SearchTasksPaged) getCommand(context, "searchTasksPaged");

    // Unscoped paging: null principal and false, matching searchAllTasksTotalCount.
    return searchTasksPaged.searchTasksPaged(context, null, taskQuery, false, businessData);
  }

  /**
   * Return task count that satisfy the <code>taskQuery</code>
   * 
   * @param context
   * @param taskQuery
   * @return count of tasks matching taskQuery
   * @throws BizException
   */
  @Override
  public int searchAllTasksTotalCount(IContext context, TaskSearchQueryV2 taskQuery, boolean businessData)
	  throws BizException {
    SearchTasksPagedTotalCount command = (SearchTasksPagedTotalCount) getCommand(context,
	    "searchTasksPagedTotalCount");

    // Mirrors searchAllTasksPaged so counts cover the same tasks.
    return command.searchTasksPagedTotalCount(context, null, taskQuery, false, businessData);
  }

  /**
   * Notify that a task is complete. This updates the task data with the new content.
   * 
   * @param context
   * @param correlationID
   * @param result
   * @param localOnly - if true, indicates that the task need only be updated locally. If
   * false, the remote system is still notified of the change
   * @throws BizException
   */
  public void formFlowTaskNotify(IContext context, String correlationID, String result, boolean localOnly)
	  throws BizException {
    FormFlowTaskNotify cmd = (FormFlowTaskNotify) getCommand(context, "formFlowTaskNotify");
    // localOnly is passed through unchanged; false also notifies the remote system.
    cmd.updateTaskNotify(context, correlationID, result, localOnly);
  }

  /**
   * Update the status of all tasks for a Task Definition.
   * 
   * @param context
   * @param taskTypeID The id of the task type to sign off
   * @param status The new status
   * @param logInFile Should changes be logged in a file
   * @param batchSize max number of instances to changes in one step
   * @return the result of the status change command
   * @throws BizException
   */
  public String[] setInstancesStatus(IContext context, String taskTypeID, String status, boolean logInFile,
	  int batchSize) throws BizException {
    SetInstancesStatusWS cmd = (SetInstancesStatusWS) getCommand(context, "setInstancesStatus_ws");
    // batchSize bounds how many instances change per step; the returned strings come straight from
    // the command.
    return cmd.setInstancesStatus(context, taskTypeID, status, logInFile, batchSize);
  }

  /**
   * 
   * @param context
   * @param taskID
   * @param status
   * @param user
   * @throws BizException
   */
  public void voteTask(IContext context, String taskID, String status, String user) throws BizException {
    VoteTaskWS cmd = (VoteTaskWS) getCommand(context, "votetask_ws");
    cmd.voteTask(context, taskID, status, user);
  }

  /**
   * 
   * @param context
   * @param taskTypeID
   * @throws BizException
   */
  public void startVoteRecalculation(IContext context, String taskTypeID) throws BizException {
    StartVoteRecalculationWS cmd = (StartVoteRecalculationWS) getCommand(context, "startVoteRecalculation_ws");
    cmd.startVoteRecalculation(context, taskTypeID);
  }

  /**
   * 
   * @param context
   * @param taskTypeID
   * @throws BizException
   */
  public void stopVoteRecalculation(IContext context, String taskTypeID) throws BizException {
    StopVoteRecalculationWS cmd = (StopVoteRecalculationWS) getCommand(context, "stopVoteRecalculation_ws");
    cmd.stopVoteRecalculation(context, taskTypeID);
  }

  /**
   * 
   * @param context
   * @param taskTypeID
   * @return the vote recalculation status
   * @throws BizException
   */
  public RecalculationStatus getRecalculationStatus(IContext context, String taskTypeID) throws BizException {
    GetRecalculationStatusWS cmd = (GetRecalculationStatusWS) getCommand(context, "getRecalculationStatus_ws");
    return cmd.getRecalculationStatus(context, taskTypeID);
  }

  /**
   * Get the web service commands
   */
  @SuppressWarnings("unchecked")
  public Collection getWebServiceCommands(IContext context) throws PortalException {
    // Every name is resolved eagerly, so one unknown command name makes the whole call fail.
    Collection commands = new ArrayList();
    commands.add(getCommand(context, "queueTask_ws"));
    commands.add(getCommand(context, "updateTask_ws"));
    commands.add(getCommand(context, "getTask_ws"));
    commands.add(getCommand(context, "deleteTask_ws"));
    commands.add(getCommand(context, "searchTasks_ws"));
    commands.add(getCommand(context, "searchTasksFields_ws"));
    commands.add(getCommand(context, "searchTasksPaged_ws"));
    commands.add(getCommand(context, "searchTasksTotalCount_ws"));
    commands.add(getCommand(context, "formFlowTaskNotify_ws"));
    commands.add(getCommand(context, "getTaskAudit_ws"));
    commands.add(getCommand(context, "rollbackTask_ws"));
    commands.add(getCommand(context, "getTaskComments_ws"));
    commands.add(getCommand(context, "deleteTaskComment_ws"));
    commands.add(getCommand(context, "updateTaskComment_ws"));
    commands.add(getCommand(context, "addTaskComment_ws"));
    commands.add(getCommand(context, "getTaskAttachments_ws"));
    commands.add(getCommand(context, "deleteTaskAttachment_ws"));
    commands.add(getCommand(context, "updateTaskAttachment_ws"));
    commands.add(getCommand(context, "addTaskAttachment_ws"));
    commands.add(getCommand(context, "addTagsToTask"));
    commands.add(getCommand(context, "updateTaskTags"));
    commands.add(getCommand(context, "deleteTagsFromTask"));
    commands.add(getCommand(context, "getTaskExpertList"));
    commands.add(getCommand(context, "listTagsByTask"));
    
    // The bulk status and vote recalculation commands, also reachable through the typed methods
    // above.
    commands.add(getCommand(context, "setInstancesStatus_ws"));
    commands.add(getCommand(context, "votetask_ws"));
    commands.add(getCommand(context, "startVoteRecalculation_ws"));
    commands.add(getCommand(context, "stopVoteRecalculation_ws"));
    commands.add(getCommand(context, "getRecalculationStatus_ws"));

    return commands;
    
  }
}
