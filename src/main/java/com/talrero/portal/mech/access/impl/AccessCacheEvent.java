package com.talrero.portal.mech.access.impl;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.event.Event;

/**
 * An implementation of the IAccessCacheEvent interface.
 */
public class AccessCacheEvent extends Event implements IAccessCacheEvent {

    private static final long serialVersionUID = -2006509894733458827L;

    // the item ID of the thing; can be null
    private IThingID m_thingID = null;

    // the user ID; can be null
    private IThingID m_userID = null;

    // the operation; can be UNKNOWN
    private int m_operation = IAccessCacheEvent.UNKNOWN;


    /**
     * Create an AccessCacheEvent.
     */
    public AccessCacheEvent() {
    }


    /**
     * Create an AccessCacheEvent.
     *
     * @param thingID is the item ID
     * @param userID is the user ID
     * @param operation is the operation flag
     */
    public AccessCacheEvent(IThingID thingID, IThingID userID, int operation) {
        m_thingID = thingID;
        m_userID = userID;
        m_operation = operation;
    }


    /**
     * Get the item id of the item to be flushed.
     *
     * @return item id or null
     */
    public IThingID getThingID() {
        return m_thingID;
    }


    /**
     * Get the user id of the user rights to be flushed.
     *
     * @return user id or null
     */
    public IThingID getUserID() {
        return m_userID;
    }


    /**
     * Get the operation flag that shows the cache flush operation.
     *
     * @return operation flag, see IAccessCacheEvent.*
     */
    public int getOperation() {
        return m_operation;
    }


    /**
     * Raise an event.
     */
    public void raise() {
        // The event is dropped, not queued, while the portal is not yet ready, so nothing raised
        // during startup reaches a listener.
        if (PortalSystem.isReady()) {
            super.raise();
        }
    }


    /**
     * Determine if two events are the same event.
     *
     * @param obj is the other object
     * @return true if these are the same event
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof AccessCacheEvent)) {
            return false;
        }
        AccessCacheEvent event = (AccessCacheEvent) obj;
        boolean thingID = false;
        boolean userID = false;
        boolean thingIDs = true;
        boolean userIDs = true;
        boolean operation = false;
        if (getThingID() != null && event.getThingID() != null) {
            // IDs are compared by their string form, so two distinct ID objects naming the same
            // thing count as equal.
            thingID = getThingID().toString().equals(event.getThingID().toString());
        } else {
            // When either ID is null this is reference equality, so the events match only if both
            // are null.
            thingID = getThingID() == event.getThingID();
        }
        if (getUserID() != null && event.getUserID() != null) {
            userID = getUserID().toString().equals(event.getUserID().toString());
        } else {
            userID = getUserID() == event.getUserID();
        }
        // Operation is part of equality, so a FLUSH_THINGID and a FLUSH_USERID event for the same
        // IDs differ.
        operation = (getOperation() == event.getOperation());
        // event is equal if there are equal for item id, user id, and op
        return thingID && thingIDs && userID && userIDs && operation;
    }


    /**
     * Generates a hash code for the event.
     *
     * @return hash code
     */
    public int hashCode() {
        // use string as hash code
        return toString().hashCode();
    }


    /**
     * Return the string representation of this event.
     *
     * @return string summary
     */
    public String toString() {
        // The string joins class name, user ID, thing ID and operation with no separator; hashCode
        // relies on it, so equal events give equal hashes.
        StringBuffer sb = new StringBuffer();
        sb.append(getClass().getCanonicalName());
        if (getUserID() != null) {
            sb.append(getUserID().toString());
        }
        if (getThingID() != null) {
            sb.append(getThingID().toString());
        }
        // UNKNOWN appears here as "-1".
        sb.append(getOperation());
        return sb.toString();
    }
}
