package com.talrero.portal.event.remove.impl;

import com.talrero.portal.event.remove.IDeleteEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * An event that is triggered when a Thing (IThing) is deleted from the portal.
 * For more information, see the interface contained within: {@link IDeleteEvent}.
 *
 *
 */
public class DeleteEvent extends RemoveEvent implements IDeleteEvent {

    /** Version compatibility */
    private static final long serialVersionUID = 7685539030376123513L;

    /**
     * Instantiates a DeleteEvent indicating that the deleteThing() operation was
     * just performed on a containee.
     *
     * @param portal2 The ID of the container.
     * @param userID See {@link SystemEvent#SystemEvent(IThingID)}.
     * @param status The status of the event.
     * @param deletedID See {@link IDeleteEvent#getDeletedID()}.
     */
    public DeleteEvent(IThingID portal2, IThingID userID,
                       int status, IThingID deletedID)  {

        // The if clause is to resolve the case when NULL IThingID is passed.
        super(portal2, userID, status, deletedID, false);
        // The toString result is discarded; the only effect of this block is that a null deletedID
        // skips the call instead of throwing.
        if ( deletedID != null){
            deletedID.toString();
        }
    }

    /**
     * Returns the value designated as the object being removed.
     * 
     * @return The logical ID of the IThing that was deleted from the portal.
     */
    @Override
    public IThingID getDeletedID() {
        // Delegates through getRemovedID, so the deleted ID is always the containee ID given to
        // the base event.
        return getRemovedID();
    }

    /**
     * @return A string description of this event.
     */
    @Override
    public String toString() {
        // Get the remove fields from the base method
        String base = super.toString();

        // Base fields come first, then this class appends its own, so the output reads base text
        // followed by "; deletedId=...".
        StringBuilder returnValue = new StringBuilder();
        returnValue.append(base);

        // Add this data
        IThingID deleted = getDeletedID();
        // A null deleted ID adds nothing rather than printing "null".
        if ( deleted != null ) {
            returnValue.append("; deletedId=");
            returnValue.append(deleted.toString());
        }
        return returnValue.toString();
    }
}
