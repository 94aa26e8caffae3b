package com.talrero.portal.event.system.impl;

import com.talrero.portal.event.impl.SystemEvent;
import com.talrero.portal.event.system.ISubscriptionEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/** 
 * A super event for any event caused by administrator-level but cluster-visible
 * actions.  For more information, see the interface contained within:  {@link ISubscriptionEvent}.
 * 
 *
 */
public class SubscriptionEvent extends SystemEvent implements ISubscriptionEvent {

    /** Version compatibility */
    private static final long serialVersionUID = 7999858471338156693L;

    /** Value to hold operation */
    protected int m_operation = 0;

    /** Value to hold sub id */
    protected IThingID m_subID = null;
    
    /** Default constructor */
    public SubscriptionEvent(){       
    }

    /**
     * Constructor for the SubscriptionEvent.
     * 
     * @param userID See {@link SystemEvent#SystemEvent(IThingID)}.
     * @param subID See {@link #getSubscriptionID()}.
     * @param operation See {@link #getOperation()}.
     */
    public SubscriptionEvent(IThingID userID, IThingID subID, int operation){
        // Subscription ID and operation are stored after the base event records the user ID.
        super(userID);
        m_subID = subID;
        m_operation = operation;
    }

    /** See {@link ISubscriptionEvent#getOperation()} */
    @Override
    public int getOperation() {
        // Zero when the default constructor was used.
        return m_operation;
    }

    /** See {@link ISubscriptionEvent#getSubscriptionID()} */
    @Override
    public IThingID getSubscriptionID() {
        // Null when the default constructor was used.
        return m_subID;
    }
    
}
