/*
 * Declares the task operations a caller reaches through its context: creating a task from a
 * definition, reading its data and assignment, updating it with a version check, rolling it back,
 * and searching. Every method takes the IContext first and reports failure as BizException.
 * Searching comes in two forms: the TaskSearchQuery methods return one ITaskList, while the
 * TaskSearchQueryV2 methods return a page of records and have a matching count method for the
 * total.
 */
package com.talrero.portal.bizPolicy.biz.task;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskList;
import com.talrero.portal.service.task.ITaskSearchRecord;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.system.IURI;

import java.util.List;
import java.util.Map;

/**
 * Business policy "task": creating, reading, changing and searching tasks with the access checks
 * of the calling context.
 */
public interface ITaskBizPolicy extends IContainerPolicy {

  /**
   * Returns the URI of the new task, which the other methods take as taskURI.
   */
  public IURI createTask(IContext context, IURI taskDefinitionURI, Map<String, ?> properties) throws BizException;

  public void rollbackTask(IContext context, IURI taskURI, int auditEntryID) throws BizException;

  public ITask getTask(IContext context, IURI taskURI) throws BizException;

  public Object getTaskData(IContext context, IURI taskURI) throws BizException;

  public boolean isTaskAssignedToUser(IContext context, IURI taskURI, IURI principalURI) throws BizException;

  /**
   * @return the principal who delegated the task to the given principal, or null
   */
  public IURI getTaskDelegatedBy(IContext context, IURI taskURI, IURI principalURI) throws BizException;

  /**
   * @return the result code of TaskMechanics.updateTask (2: the task has a newer version)
   */
  public int updateTask(IContext context, IURI taskURI, Map<String, ?> properties, int taskVersionNumber,
      boolean lockTask, boolean hiddenUpdate) throws BizException;

  public ITaskList searchAllTasks(IContext context, TaskSearchQuery taskQuery) throws BizException;

  public ITaskList searchUserTasks(IContext context, IURI principalURI, TaskSearchQuery taskQuery) throws BizException;

  /**
   * Pass the same query and businessData flag to searchUserTasksTotalCount so that the page and
   * the total describe the same result.
   */
  public List<ITaskSearchRecord> searchUserTasksPaged(IContext context, IURI principalURI,
      TaskSearchQueryV2 taskQuery, boolean businessData) throws BizException;

  public int searchUserTasksTotalCount(IContext context, IURI principalURI, TaskSearchQueryV2 taskQuery,
      boolean businessData) throws BizException;

  /**
   * Pairs with searchAllTasksTotalCount in the same way that the user-scoped paged search pairs
   * with its count.
   */
  public List<ITaskSearchRecord> searchAllTasksPaged(IContext context, TaskSearchQueryV2 taskQuery,
      boolean businessData) throws BizException;

  public int searchAllTasksTotalCount(IContext context, TaskSearchQueryV2 taskQuery, boolean businessData) throws BizException;
}
