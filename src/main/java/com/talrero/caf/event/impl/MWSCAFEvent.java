/*
 * Adds to a CAF event the server event it stands for, stored and read through the accessors and
 * null until set.
 */
package com.talrero.caf.event.impl;

import com.talrero.caf.event.IMWSCAFEvent;
import com.talrero.rtl.event.IEvent;

/**
 * Base of CAF events wrapping a server event.
 */
public abstract class MWSCAFEvent extends CAFEvent implements IMWSCAFEvent
{
    private static final long serialVersionUID = 1L;

    protected IEvent m_wrappedEvent;

    public IEvent getWrappedEvent()
    {
        return m_wrappedEvent;
    }

    public void setWrappedEvent(IEvent event)
    {
        m_wrappedEvent = event;
    }
}
