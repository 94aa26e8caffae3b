/*
 * Serializable holder that ties one notification recipient to the delivery event meant for it;
 * CAFEventFeedEntry reads one back from stored data to render a feed entry.
 */
package com.talrero.event.beans;

import com.talrero.event.ICAFNotificationDeliveryEvent;
import com.talrero.event.INotificationRecipient;

import java.io.Serializable;

public class RecipientPair implements Serializable
{
    /**
     * Either field may be replaced through its setter after construction; the constructor does not
     * check for null.
     */
    private INotificationRecipient recipient;
    private ICAFNotificationDeliveryEvent event;

    public RecipientPair(INotificationRecipient recipient,
            ICAFNotificationDeliveryEvent event)
    {
        super();
        this.recipient = recipient;
        this.event = event;
    }

    public INotificationRecipient getRecipient()
    {
        return recipient;
    }

    public void setRecipient(INotificationRecipient recipient)
    {
        this.recipient = recipient;
    }

    public ICAFNotificationDeliveryEvent getEvent()
    {
        return event;
    }

    public void setEvent(ICAFNotificationDeliveryEvent event)
    {
        this.event = event;
    }
}
