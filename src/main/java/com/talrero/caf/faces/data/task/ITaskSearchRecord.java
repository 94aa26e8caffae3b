package com.talrero.caf.faces.data.task;

import java.util.Map;

/**
 * One hit of a paged task search: the task and, when requested, its business (indexed) data.
 */
public interface ITaskSearchRecord {

	public ITask getTask();

	public Map<String, Object> getBusinessData();
}
