package com.talrero.portal.event.impl;

import com.talrero.portal.event.ISystemEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.event.Event;

/**
 * The superclass that represents all portal system events. It is provided as a convenience and to
 * promote consistency, but is not required, i.e. other modules may implement their own classes.
 */
public abstract class SystemEvent extends Event implements ISystemEvent {

    private static final long serialVersionUID = -7946311006564230443L;

    protected IThingID m_userID;

    /**
     * Leaves the user id null; toString then prints an empty user value.
     */
    public SystemEvent() {
        super();

    }

    public SystemEvent(IThingID userID) {
        m_userID = userID;
    }

    @Override
    public IThingID getUserID() {
        return m_userID;
    }

    /**
     * Creates a string representation of this.
     * 
     * @return a string representing this.
     */
    @Override
    public String toString() {
        String string = super.toString();
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(string);

        // append the userID
        stringBuilder.append("; user-thingId=");
        // The label is written even when the id is null, so the output always ends with
        // "user-thingId=" followed by the id or nothing.
        if (m_userID != null) {
            stringBuilder.append(String.valueOf(m_userID));
        }

        return stringBuilder.toString();
    }

}
