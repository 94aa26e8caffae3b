/*
 * Carries a task URI and a principal URI as an event. Equality and hashing are both derived from
 * the toString text, so two events match exactly when their non-null URIs render to the same
 * labelled text.
 */
package com.talrero.portal.service.task.event.impl;

import com.talrero.portal.service.task.event.IRefreshTaskEvent;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.Event;

/**
 * A shallow refresh event carrying only the task URI and the principal URI.
 */
public class RefreshTaskEvent extends Event implements IRefreshTaskEvent {
	
	private static final long serialVersionUID = 1366197349406536449L;
	protected IURI m_taskURI;
	protected IURI m_principleURI;

	public RefreshTaskEvent(IURI taskURI, IURI principleURI) {
		m_taskURI = taskURI;
		m_principleURI = principleURI;
	}

	public IURI getTaskURI() {
		return m_taskURI;
	}

	public IURI getPrincipleURI() {
		return m_principleURI;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String toString() {
	    // Each URI is labelled, followed by a space and skipped when null; a task URI rendering as
	    // t1 with a null principal gives "Task: t1 ", and two null URIs give an empty string.
	    StringBuffer sb = new StringBuffer();
	    if (getTaskURI() != null) {
	        sb.append("Task: " + getTaskURI().toString() + " ");
	    }
	    if (getPrincipleURI() != null) {
	        sb.append("User: " + getPrincipleURI().toString() + " ");
	    }
	    return sb.toString();
	}
	

	/** 
	 * {@inheritDoc}
	 */
    public boolean equals(Object obj) {
                
        // Is this object a RefreshTaskEvent object?
        if (!(obj instanceof RefreshTaskEvent)) return false;
        
        // Is the object null?
        if (obj == null) return false;
        
        // Cast to RefreshTaskEvent
        RefreshTaskEvent event = (RefreshTaskEvent)obj;                         
        // Comparing rendered text keeps equals consistent with hashCode below; any two events
        // whose URIs are both null compare equal.
        return toString().equals(event.toString());          
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        return toString().hashCode();
    }
	
	

}
