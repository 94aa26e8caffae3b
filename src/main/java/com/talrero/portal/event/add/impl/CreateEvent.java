package com.talrero.portal.event.add.impl;

import com.talrero.portal.event.add.ICreateEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * IEvent for creating a new element in the portal.
 */
public class CreateEvent extends AddEvent implements ICreateEvent {

    private static final long serialVersionUID = -3190920971594546105L;

    /**
     * Default constructor
     * 
     * @param containerID - not null
     * @param createdID - not null
     */
    public CreateEvent(IThingID containerID, IThingID userID, int addedDirection, IThingID createdID) {
        super(containerID, userID, addedDirection, createdID);
    }

    /**
     * The ID of the thing that was created.
     * 
     * @return IThingID - not null
     */
    public IThingID getCreatedID() {
        // A created thing is recorded as the containee, so the created ID and the added ID are the
        // same value.
        return getAddedID();
    }

    /**
     * @see com.talrero.portal.event.ISystemEvent#toString()
     */
    public String toString() {
        String ret = super.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(ret);
        IThingID createdId = getCreatedID();
        // The ID is only appended when present, so a missing ID leaves the text of the base event
        // unchanged.
        if (createdId != null) {
            sb.append("; createdId=");
            sb.append(createdId.toString());
        }
        return sb.toString();
    }
}
