/*
 * Records a task definition's URI and a type string, both final. getVotingStrategUpdateType
 * returns the value stored in m_indexEngineType.
 */
package com.talrero.portal.service.task.event.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.event.ITaskVotingStrategyUpdateStopEvent;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.Event;

public class TaskVotingStrategyUpdateStopEvent extends Event implements
		ITaskVotingStrategyUpdateStopEvent {
	
	private static final long serialVersionUID = 1L;
	private final String m_indexEngineType;
	private final IURI m_taskDefinitionURI;
	
	public TaskVotingStrategyUpdateStopEvent(ITaskDefinition taskDefinition,
			String indexEngineType) throws PortalException {
		// Only the URI is kept; a PortalException from getURI, or a null definition, makes
		// construction fail.
		m_taskDefinitionURI = taskDefinition.getURI();
		m_indexEngineType = indexEngineType;
	}
	
	public String getVotingStrategUpdateType() {
		return m_indexEngineType;
	}
	
	public IURI getTaskDefinitionURI() {
		return m_taskDefinitionURI;
	}

}
