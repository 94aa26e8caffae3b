/*
 * Event carrying a task URI, an integer operation code and the tag strings before and after a
 * change, all set once in the constructor and exposed through ITaskTagEvent getters.
 */
package com.talrero.portal.service.socialbpm.event.impl;

import com.talrero.portal.service.socialbpm.event.ITaskTagEvent;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.Event;

public class TaskTagEvent extends Event implements ITaskTagEvent {

	private static final long serialVersionUID = -5576688376097882098L;
	private IURI m_taskURI;
	private int m_operation;
	private String m_oldTags;
	private String m_newTags;

	public TaskTagEvent(IURI taskURI, int operation, String oldTags, String newTags) {
		super();
		m_taskURI = taskURI;
		m_operation = operation;
		m_oldTags = oldTags;
		m_newTags = newTags;
	}

	public IURI getTaskURI() {
		return m_taskURI;
	}

	public int getOperation() {
		return m_operation;
	}

	public String getOldTags() {
		return m_oldTags;
	}

	public String getNewTags() {
		return m_newTags;
	}

	@Override
	public String toString(){
		// Renders all four fields on one line; operation and oldTags are followed by '=' while
		// taskURI and newTags are followed by ':'.
		return "taskURI: " + m_taskURI + "; operation=" + m_operation + 
				"; oldTags=" + m_oldTags + "; newTags:" + m_newTags;
	}
}
