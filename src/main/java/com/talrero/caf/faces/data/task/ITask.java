package com.talrero.caf.faces.data.task;

import com.talrero.portal.service.task.ITaskData;

/**
 * A task as seen by task applications: its info and, when it was asked for, its data.
 */
public interface ITask {

	/**
	 * May be null only for getTaskData; callers that use the data must check it.
	 */
	public ITaskInfo getTaskInfo();

	/**
	 * @return the task data, or null when it was not included
	 */
	public ITaskData getTaskData();
}
