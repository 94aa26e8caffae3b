package com.talrero.portal.event.add.impl;

import com.talrero.portal.event.add.IAddEvent;
import com.talrero.portal.event.impl.Portal2ThingsEvent;
import com.talrero.portal.event.impl.ThingEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * IEvent for adding an element to a thing as a contained element.  That is, the original container has
 * gained a containee.  This event is about the container and the containee.
 */
public abstract class AddEvent extends Portal2ThingsEvent implements IAddEvent {

    private static final long serialVersionUID = 1860483482497342535L;

    /**
     * The relationship ID is derived from the container ID.
     * 
     * @param containerID - not null
     * @param addedID - not null
     */
    public AddEvent(IThingID containerID, IThingID userID, int addedDirection, IThingID addedID) {
        // The container ID is passed as the subject and the added ID as the containee. The flag
        // true and the mask 16 are fixed for every add event, so only the direction and the user
        // vary between subclasses.
        super(containerID, addedID, ThingEvent.getRelationIDFromContainerID(containerID), true, 16, addedDirection, userID);

    }

    /**
     * @see com.talrero.portal.event.add.IAddEvent#getAddedID()
     */
    public IThingID getAddedID() {
        // The added thing is stored as the containee of the two-thing event, so this reads the
        // second ID given to the super constructor.
        return super.getContaineeID();
    }
}
