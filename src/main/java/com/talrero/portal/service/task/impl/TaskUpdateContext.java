/*
 * Holds an immutable pair of URIs, the source and the task, given to the constructor and returned
 * unchanged by the two getters.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.portal.service.task.ITaskUpdateContext;
import com.talrero.portal.system.IURI;

public class TaskUpdateContext implements ITaskUpdateContext {
	
	protected IURI m_sourceURI = null;
	protected IURI m_taskURI = null;
	
	public TaskUpdateContext(IURI sourceURI, IURI taskURI) {
		m_sourceURI = sourceURI;
		m_taskURI = taskURI;
	}

	@Override
	public IURI getSourceURI() {
		return m_sourceURI;
	}

	@Override
	public IURI getTaskURI() {
		return m_taskURI;
	}

}
