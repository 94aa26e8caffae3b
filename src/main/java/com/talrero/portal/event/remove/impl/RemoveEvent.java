package com.talrero.portal.event.remove.impl;

import com.talrero.portal.event.impl.Portal2ThingsEvent;
import com.talrero.portal.event.impl.ThingEvent;
import com.talrero.portal.event.remove.IRemoveEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/** 
 * A super event for any event where an object is "Removed" from the portal.  
 * For more information see the interface contained within:  {@link IRemoveEvent}.
 * 
 *
 */
public abstract class RemoveEvent extends Portal2ThingsEvent implements IRemoveEvent {

    /** Version compatibility */
    private static final long serialVersionUID = -4330456436462394575L;
    
    /**
     * Constructs a RemoveEvent reflecting an event where an object was removed.
     *
     * @param portal2 The ID of the container.
     * @param userID See {@link SystemEvent#SystemEvent(IThingID)}.
     * @param status The status of the event.
     * @param object See {@link IRemoveEvent#getRemovedID()}. 
     * @param isRemoved True when a reference was removed, false when the object was deleted.
     */
    public RemoveEvent(IThingID portal2, IThingID userID, int status, 
                       IThingID object, boolean isRemoved){
        // The relation ID is derived from the container ID, and the flag selects the event code:
        // 32 when a reference is removed, 8 when the object is deleted. Subclasses fix the flag,
        // so the code follows the concrete class.
        super(portal2, object, ThingEvent.getRelationIDFromContainerID(portal2), 
                        true, isRemoved ? 32 : 8, 
                        status, userID );
    }
    
    /**
     * Returns the {@link IThingID} removed from the portal.
     * 
     * @return The {@link IThingID} which was removed from the portal.
     */
    @Override
    public IThingID getRemovedID(){
        // The removed object is stored as the containee, so this is the same value as
        // getContaineeID().
        return getContaineeID();
    }
}
