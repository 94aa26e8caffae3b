package com.talrero.rtl.event;

import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.event.ecs.ECS;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.io.Serializable;

import javax.servlet.ServletRequest;

/**
 * Base class of all events. It records when and in which virtual machine it was created and,
 * when raised while a request is handled, the client address. It implements the methods of
 * {@link IEvent} without declaring the interface, so that the Listeners classes nested in the
 * event interfaces of its subclasses are not ambiguous.
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Thread local key under which the servlet keeps the current request. */
    private static final String CURRENT_REQUEST = "porta.servlet.currentRequest";

    protected long m_timestamp;
    protected String m_vmid;
    protected String m_sourceIP;

    public Event() {
        // Set where the event is created; a deserialized copy keeps the creator's values.
        m_timestamp = System.currentTimeMillis();
        m_vmid = PortalSystem.getVMID();
        // Null when there is no container or the thread is not handling a request.
        m_sourceIP = currentClientAddress();
    }

    private static String currentClientAddress() {
        IEventContainerSupport ecs = ECS.getECS();
        if (ecs == null)
            return null;
        Object request = ecs.getThreadLocalStorage(CURRENT_REQUEST);
        return request instanceof ServletRequest ? ((ServletRequest) request).getRemoteAddr() : null;
    }

    public void raise() {
        DeliveryService.getInstance().raise(this);
    }

    public boolean isLocalEvent() {
        // Called on this virtual machine's id, so a null m_vmid gives false rather than an
        // exception.
        return PortalSystem.getVMID().equals(m_vmid);
    }

    public String getVMID() {
        return m_vmid;
    }

    public long getTimestamp() {
        return m_timestamp;
    }

    public String getSourceIP() {
        return m_sourceIP;
    }

    public void setSourceIP(String sourceIP) {
        m_sourceIP = sourceIP;
    }

    public boolean isDeliverable() {
        // Subclasses return false to keep the event off the topic; it is still delivered locally.
        return true;
    }

    @Override
    public String toString() {
        return getClass().getName() + ": vmid=" + m_vmid + "; timestamp=" + m_timestamp
                + (m_sourceIP != null ? "; sourceIP=" + m_sourceIP : "");
    }
}
