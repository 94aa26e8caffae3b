package com.talrero.caf.event;

import com.talrero.rtl.event.IEvent;

/**
 * A CAF event standing for a server (MWS) event, which it wraps.
 */
public interface IMWSCAFEvent extends ICAFEvent
{
    /**
     * The wrapped server event, as last set by setWrappedEvent.
     */
    IEvent getWrappedEvent();

    void setWrappedEvent(IEvent event);
}
