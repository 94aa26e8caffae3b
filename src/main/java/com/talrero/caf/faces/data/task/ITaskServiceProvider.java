package com.talrero.caf.faces.data.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.task.ITaskData;

/**
 * The task engine as seen by task applications. Tasks are named by their task ID; every call
 * acts for the current user.
 */
public interface ITaskServiceProvider {

	public ITaskInfo getTaskInfo(String taskID) throws Exception;

	public ITaskData getTaskData(String taskID) throws Exception;

	/**
	 * Creates a task of the given task type.
	 *
	 * @return the new task's ID
	 */
	public String queueNewTask(String taskTypeID, ITaskInfo taskInfo, ITaskData taskData) throws Exception;

	/**
	 * Stores the changed properties of the info, and the data when it is not null.
	 */
	public void updateTask(ITaskInfo taskInfo, ITaskData taskData) throws Exception;

	public void acceptTask(ITaskInfo taskInfo) throws Exception;

	/**
	 * Records the current user's vote for the given status.
	 */
	public void voteTask(String taskID, String status) throws Exception;

	/**
	 * @return whether the votes on the task meet its voting strategy
	 */
	public boolean isThresholdReached(String taskID) throws PortalException;

	public void removeTaskVotes(String taskID) throws Exception;

	/**
	 * @param accessRight e.g. "viewcomment"
	 */
	public boolean canUser(String taskID, String accessRight) throws Exception;

	public String getCurrentUserID() throws Exception;
}
