package com.talrero.portal.event.add.impl;

import com.talrero.portal.event.add.IAddReferenceEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Event for adding a reference to a thing into a container.
 */
public class AddReferenceEvent extends AddEvent implements IAddReferenceEvent {

    private static final long serialVersionUID = -6546067537901884037L;

    /**
     * Default constructor
     * 
     * @param containerID - not null
     * @param referenceID - not null
     */
    public AddReferenceEvent(IThingID containerID, IThingID userID, int addedDirection, IThingID referenceID) {
        super(containerID, userID, addedDirection, referenceID);
    }

    /**
     * The ID of the thing that was referenced.
     * 
     * @return IThingID - not null
     */
    public IThingID getReferencedID() {
        // A reference is recorded as the containee of the add event, so the referenced ID and the
        // added ID are the same value.
        return getAddedID();
    }

    /**
     * @see com.talrero.portal.event.ISystemEvent#toString()
     */
    public String toString() {
        String ret = super.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(ret);
        IThingID referenceID = getReferencedID();
        if (referenceID != null) {
            // The label reads createdId even for references, so log readers cannot tell a
            // reference from a create by this label alone.
            sb.append("; createdId=");
            sb.append(referenceID.toString());
        }
        return sb.toString();
    }
}
