package com.talrero.portal.service.task;

import java.io.Serializable;
import java.util.Map;

/**
 * The business data map sits alongside the task and is keyed by field name. Serializable: the paged search
 * hands its records back from the task engine server and as a serialized command result.
 */
public interface ITaskSearchRecord extends Serializable {
    public ITask getTask();
    public Map<String, Object> getBusinessData();
}
