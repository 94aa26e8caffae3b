package com.talrero.caf.faces.data.task;

/**
 * The properties of a task as seen by task applications.
 */
public interface ITaskInfo {

	public String getTaskID();

	public String getTaskTypeID();

	/**
	 * @return the status name (e.g. "active", "completed")
	 */
	public String getStatus();

	/**
	 * Takes effect in the task engine only once the info is passed to updateTask.
	 */
	public void setStatus(String status) throws Exception;

	public boolean isCurrentUserAccepted() throws Exception;

	public void setParentTaskID(String parentTaskID) throws Exception;

	/**
	 * @return the voting settings of a votable task
	 */
	public String getTaskVotingTable();
}
