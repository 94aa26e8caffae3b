package com.talrero.caf.event;

import com.talrero.rtl.event.IEvent;

/**
 * An event that notification rules and subscriptions may be attached to.
 */
public interface INotifiableEvent extends IEvent
{
}
