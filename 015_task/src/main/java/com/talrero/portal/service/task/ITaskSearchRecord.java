package com.talrero.portal.service.task;

import java.util.Map;

/**
 * The business data map sits alongside the task and is keyed by field name.
 */
public interface ITaskSearchRecord {
    public ITask getTask();
    public Map<String, Object> getBusinessData();
}
