package com.talrero.portal.event.remove.impl;

import com.talrero.portal.event.remove.IRemoveReferenceEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/** 
 * An event that is triggered when a {@link IThing} is removed as a reference through the portal.
 * For more information, see the interface contained within:  {@link IRemoveReferenceEvent}.
 * 
 *
 */
public class RemoveReferenceEvent extends RemoveEvent implements IRemoveReferenceEvent {
    /** Version compatibility */
    private static final long serialVersionUID = 2513141510188167189L;

    /**
     * Constructs a RemoveReferenceEvent reflecting an event where an object was removed as a reference.
     *
     * @param portal2 The ID of the container.
     * @param userID See {@link SystemEvent#SystemEvent(IThingID)}.
     * @param status The status of the event.
     * @param referencedID The ID of the removed reference.  
     */
    public RemoveReferenceEvent(IThingID portal2, IThingID userID, 
                                int status, IThingID referencedID){
        // Passing true marks this as a reference removal, giving code 32 in RemoveEvent rather
        // than the 8 used by DeleteEvent.
        super(portal2, userID, status, referencedID, true);
    }

 
    /** 
     * Returns the ID of the removed reference.
     */
    public IThingID getReferencedID() {
        // Same value as getRemovedID() and getContaineeID(); this is only a name suited to
        // references.
        return getRemovedID();
    }
}
