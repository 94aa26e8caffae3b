/*
 * Adds no fields or behaviour to TaskChangedEvent, so the subclass type alone marks a change as a
 * retry. Both constructors pass every argument straight to the matching parent constructor, and
 * serialization runs through the parent's custom writeObject and readObject unchanged.
 */
package com.talrero.portal.service.task.event.impl;

import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.event.ITaskChangedEvent;
import com.talrero.portal.system.IURI;

import java.util.Map;

/*
 * This event extends {@link TaskChangedEvent} and marks a task change
 * that is being retried.
 */
public class TaskChangedEventRetry extends TaskChangedEvent implements
        ITaskChangedEvent  {
    
    private static final long serialVersionUID = 324139434166683287L;
    
    public TaskChangedEventRetry(IURI taskURI, IURI sourceURI, int operation, ITask oldTask, ITask newTask, Object oldTaskData, Object newTaskData) {
        super(taskURI, sourceURI, operation, oldTask, newTask, oldTaskData, newTaskData);
    }
    
    public TaskChangedEventRetry(IURI taskURI, IURI sourceURI, int operation, ITask oldTask, ITask newTask, Object oldTaskData, Object newTaskData, Map <String, Object> attributes) {
       // Attributes reach m_attributes through the parent's delegating constructor.
       super(taskURI, sourceURI, operation, oldTask, newTask, oldTaskData, newTaskData, attributes);
    }
}
