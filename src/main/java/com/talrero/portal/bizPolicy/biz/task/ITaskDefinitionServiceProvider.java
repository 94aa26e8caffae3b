package com.talrero.portal.bizPolicy.biz.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.task.ITaskDefinition;

/**
 * Access to task definitions (task types) by their task type ID.
 */
public interface ITaskDefinitionServiceProvider {

    /**
     * Looks up a task definition by its task type ID.
     */
    public ITaskDefinition getTaskDefinition(String taskDefinitionTypeId) throws PortalException;
}
