package com.talrero.caf.faces.data.task;

import java.util.Map;

/**
 * Task info that knows the task version it was read at and what was changed on it since.
 */
public interface ITaskExtendedInfo extends ITaskInfo {

	/**
	 * The version the info was read at; getChangedProperties is relative to it.
	 */
	public int getTaskVersionNumber() throws Exception;

	/**
	 * @return the properties set since the info was read, by name
	 */
	public Map<String, Object> getChangedProperties();
}
