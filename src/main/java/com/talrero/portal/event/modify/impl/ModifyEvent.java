package com.talrero.portal.event.modify.impl;

import com.talrero.portal.event.impl.ThingEvent;
import com.talrero.portal.event.modify.IModifyEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.util.obj.DifferenceMap;

/**
 * Base class for all modify related events
 *
 */
public abstract class ModifyEvent extends ThingEvent implements IModifyEvent {
	private static final long serialVersionUID = -8777715674306475963L;

    /**
     * The difference map
     *
     * @serial
     */
    protected DifferenceMap m_differenceMap;

    /**
     *
     * @param a_modifiedID the modified id object
     * @param a_offender    The id of the modifier
     * @param a_fromWhere The place that the action came from - to be used by the
     *                    receiver to reject action if appropriate - use the from from IModifyEvent
     */
    public ModifyEvent(IThingID a_modifiedID, IThingID a_offender, int a_fromWhere, DifferenceMap a_differenceMap) {
    	// Every modify event is raised with type code 4 at the ThingEvent level; subclasses differ
    	// in action only.
    	super(a_modifiedID, 4, a_fromWhere, a_offender);
        // May be null; the note and permission subclasses always pass null.
        m_differenceMap = a_differenceMap;
    }
    public ModifyEvent(IThingID modifiedID, IThingID offenderID, IThingID toWhereID, int fromWhere, DifferenceMap a_differenceMap) {
        // The boolean true is passed to ThingEvent together with the target id; the shared type
        // code is still 4.
        super(modifiedID, toWhereID, true, 4, fromWhere, offenderID);
        m_differenceMap = a_differenceMap;
    }

    /**
     * Get the modified id object.
     *
     * @return the modified id object.
     */
    public IThingID getModifiedID() {
        // The modified id is the thing id given to ThingEvent, not a separate field.
        return getThingId();
    }


    /**
     * Return the difference map
     *
     * @return The difference map
     */
    public DifferenceMap getDifferenceMap() {
        return m_differenceMap;
    }
}
