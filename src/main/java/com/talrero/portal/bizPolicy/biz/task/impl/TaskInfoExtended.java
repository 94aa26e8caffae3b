/*
 * Extends TaskInfo so its wrapped task and its map of changed properties are exposed through
 * ITaskExtendedInfo; an instance can be built empty, from a task, or from an existing TaskInfo.
 */
package com.talrero.portal.bizPolicy.biz.task.impl;

import com.talrero.caf.faces.data.task.ITaskExtendedInfo;
import com.talrero.portal.service.task.ITask;

import java.util.Map;

/**
 * Portal implementation of ITaskExtendedInfo.
 *
 */
public class TaskInfoExtended extends TaskInfo implements ITaskExtendedInfo
{
    /**
     * Default constructor. 
     */
    public TaskInfoExtended()
    {
        // Default base constructor
    }
    
    /**
     * Will set the Task.
     */
    public TaskInfoExtended(ITask task)
    {
        super(task);
    }
    
    /**
     * Copy constructor. 
     */
    public TaskInfoExtended(TaskInfo taskInfo)
    {
        // The copy constructor shares the source's task and changed-properties map by reference,
        // so a change made to that map through either object shows in both.
        m_task = taskInfo.m_task;
        m_changedProperties = taskInfo.m_changedProperties;
    }

    @Override
    public Map<String, Object> getChangedProperties()
    {
        // Returns the stored map itself, not a copy.
        return m_changedProperties;
    }

    /**
     * Returns the wrapped task.
     */
    public ITask getTask() {
	return m_task;
    }

    private static final long serialVersionUID = 3569960947889427335L;
    
}
