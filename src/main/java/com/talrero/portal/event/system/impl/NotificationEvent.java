package com.talrero.portal.event.system.impl;

import com.talrero.portal.event.impl.SystemEvent;
import com.talrero.portal.event.system.INotificationEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/** 
 * A super event for any event caused by administrator-level but cluster-visible
 * actions.  For more information, see the interface contained within:  {@link INotificationEvent}.
 * 
 *
 */
public class NotificationEvent extends SystemEvent implements INotificationEvent {

    /** Version compatibility */
    private static final long serialVersionUID = -6522557531186427182L;
    
    /** Value to hold operation */
    protected int m_operation = 0;

    /** Value to hold inbox */
    protected IURI m_inbox = null;
    
    /** Default constructor */
    public NotificationEvent(){
    }

    /**
     * Constructor for NotificationEvent
     * 
     * @param userID See {@link SystemEvent#SystemEvent(IThingID)}.
     * @param inbox See {@link INotificationEvent#getInbox()}.
     * @param operation See {@link INotificationEvent#getOperation()}.
     */
    public NotificationEvent(IThingID userID, IURI inbox, int operation){
        // Inbox and operation are stored after the user ID is recorded by the base event.
        super(userID);
        m_inbox = inbox;
        m_operation = operation;
    }

    /**
     * See {@link INotificationEvent#getOperation()}
     */
    @Override
    public int getOperation() {
        // Zero when the default constructor was used.
        return m_operation;
    }

    /**
     * See {@link INotificationEvent#getInbox()}
     */
    @Override
    public IURI getInbox() {
        // Null when the default constructor was used.
        return m_inbox;
    }

}
