/*
 * Pairs a task URI with the DistributionChangeType describing the change. Both fields are private
 * and have no setters, and the class defines no custom serialization of its own.
 */
package com.talrero.portal.service.task.event.impl;

import com.talrero.portal.service.task.event.ITaskDistributionChangedEvent;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.Event;

public class TaskDistributionChangedEvent extends Event implements ITaskDistributionChangedEvent {
    
    private static final long serialVersionUID = 4451662543490281079L;
    private IURI m_taskURI;
    private DistributionChangeType m_operation;
    
    public TaskDistributionChangedEvent(IURI taskURI, DistributionChangeType operation) {
        m_taskURI = taskURI;
        m_operation = operation;
    }
    
    public IURI getTaskURI() {
        return m_taskURI;
    }
    
    public DistributionChangeType getOperation() {
        return m_operation;
    }

}
