/*
 * Captures a task definition's URI and an index engine type string in final fields, read back
 * through two getters.
 */
package com.talrero.portal.service.task.event.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.event.ITaskReindexStopEvent;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.Event;

public class TaskReindexStopEvent extends Event implements ITaskReindexStopEvent {

	private static final long serialVersionUID = 6255059787096541487L;
	
	
    private final String m_indexEngineType;
    
    
    private final IURI m_taskDefinitionURI;

	public TaskReindexStopEvent(ITaskDefinition taskDefinition,
			String indexEngineType) throws PortalException {
		// Only the URI is kept, not the definition object; a PortalException from getURI, or a
		// null definition, fails the constructor.
		m_taskDefinitionURI = taskDefinition.getURI();
		m_indexEngineType = indexEngineType;
	}

	
	public String getIndexEngineType() {
		return m_indexEngineType;
	}
	
	public IURI getTaskDefinitionURI() {
		return m_taskDefinitionURI;
	}

}
