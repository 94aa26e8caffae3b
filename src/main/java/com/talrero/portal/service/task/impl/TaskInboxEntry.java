/*
 * Mutable holder for one inbox entry: a source inbox URI, a task URI, a reference URI and an
 * integer type, stored and returned as given without checks.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.portal.service.task.ITaskInboxEntry;
import com.talrero.portal.system.IURI;

public class TaskInboxEntry  implements ITaskInboxEntry {

    protected IURI m_sourceInboxURI;
    protected IURI m_taskURI;
    protected IURI m_referenceURI;
    protected int m_type;

    /**
     * The type argument comes before referenceURI, unlike the field order.
     */
    public TaskInboxEntry(IURI sourceInboxURI, IURI taskURI, int type, IURI referenceURI) {
        m_sourceInboxURI = sourceInboxURI;
        m_taskURI = taskURI;
        m_type = type;
        m_referenceURI = referenceURI;
    }

    public IURI getSourceInboxURI() {
        return m_sourceInboxURI;
    }

    public IURI getTaskURI() {
        return m_taskURI;
    }

    public IURI getReferenceURI() {
        return m_referenceURI;
    }

    public int getType() {
        return m_type;
    }

    public void setSourceInboxURI(IURI inboxURI) {
	  m_sourceInboxURI = inboxURI;
    }

	public void setTaskURI(IURI m_taskuri) {
	  m_taskURI = m_taskuri;
	}
	
	public void setReferenceURI(IURI m_referenceuri) {
	  m_referenceURI = m_referenceuri;
	}
	
	public void setType(int m_type) {
	  this.m_type = m_type;
	}
}
