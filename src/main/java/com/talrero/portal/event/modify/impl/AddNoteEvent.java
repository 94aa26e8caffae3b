package com.talrero.portal.event.modify.impl;

import com.talrero.portal.event.modify.IAddNoteEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Event class used when adding a note
 *
 */
public class AddNoteEvent extends UpdateEvent implements IAddNoteEvent {
    private static final long serialVersionUID = 6073053180662633318L;

    /** If the note was added, false if deleted */
    protected boolean m_wasAdded = true; // Assume but make sure it's got initialized here

    /**
     * Since this is really an ADD note notification, m_wasAdded stays true
     */
    public AddNoteEvent(IThingID a_thingOrID, IThingID a_fromWhoID, int a_fromWhere) {
    	// Notes carry no difference map, and the action passed up is 0, which UpdateEvent prints
    	// as ACTION_PROPERTIES.
    	super(a_thingOrID, a_fromWhoID,  a_fromWhere, null, 0);
    }

    /**
     * 
     * @param a_wasAdded true when a note was added, false when a note was deleted
     */
    public AddNoteEvent(IThingID a_thingOrID, IThingID a_fromWhoID, int a_fromWhere, boolean a_wasAdded) {
    	super(a_thingOrID, a_fromWhoID,  a_fromWhere, null, 0);
        // Set after the super call, so it overrides the true default only for this constructor.
        m_wasAdded = a_wasAdded;
    }

    /**
     * Was the note added? Or deleted?
     * @return true when was added, false when was deleted
     */
    public boolean wasAdded() {
        return m_wasAdded;
    }

    /**
     * Appends wasAdded after the UpdateEvent text, which already includes the action.
     */
    @Override
    public String toString() {
        String res = super.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(res);
        sb.append("; wasAdded="); sb.append(String.valueOf(m_wasAdded));
        return sb.toString();
    }
}
