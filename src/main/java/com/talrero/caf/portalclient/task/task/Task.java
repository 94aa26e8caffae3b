package com.talrero.caf.portalclient.task.task;

import java.io.Serializable;
import java.util.Map;

/**
 * A task as returned to portal clients over JMS: its info and, when requested, its data.
 */
public class Task implements Serializable {

	private static final long serialVersionUID = 3829117045522093378L;

	/**
	 * There are no setters, so producers assign these public fields directly.
	 */
	public TaskInfo taskInfo;
	public Map<String, Object> taskData;

	public TaskInfo getTaskInfo() {
		return taskInfo;
	}

	public Map<String, Object> getTaskData() {
		return taskData;
	}
}
