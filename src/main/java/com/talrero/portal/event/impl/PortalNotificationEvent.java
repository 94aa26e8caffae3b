package com.talrero.portal.event.impl;

import com.talrero.portal.event.IPortalNotificationEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Locale;

/**
 * This is the base class for all PortalNotificationEvent implementations. Users of this class need to
 * call setSubject() and setBody() with the values used for generating the notification. Templating is not handled at
 * this level.
 */
public class PortalNotificationEvent extends PortalEvent implements IPortalNotificationEvent {
    private static final long serialVersionUID = 1462926601992343877L;

    /**
     * Only one subject and body are held; the locale arguments of the getters and setters are
     * ignored.
     */
    String m_subject;
    String m_body;

    /**
     * This constructor creates an event with the given data and no associated user.
     * 
     * @param subscriptionID The ID of the subscription to which this event applies
     * @param operation      The operation code
     */
    public PortalNotificationEvent(IThingID subscriptionID, int operation) {
        // The subscription id becomes the event's thing id, with status defaulting to success and
        // no relation or user.
        super(subscriptionID, operation);
    }

    /**
     * Get the subject for this notification.
     */
    @Override
    public String getSubject(Locale locale) {
        return m_subject;
    }

    /**
     * Get the message for this notification.
     */
    @Override
    public String getBody(Locale locale) {
        return m_body;
    }

    /**
     * Set the Subject for this notification
     */
    public void setSubject(Locale locale, String subject) {
        m_subject = subject;
    }

    /**
     * Set the Message for this notification.
     */
    public void setBody(Locale locale, String body) {
        m_body = body;
    }
}
