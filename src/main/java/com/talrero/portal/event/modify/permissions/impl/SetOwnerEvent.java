package com.talrero.portal.event.modify.permissions.impl;

import com.talrero.portal.event.modify.permissions.ISetOwnerEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Event used when owner of object changes
 *
 */
public class SetOwnerEvent extends PermissionsEvent implements ISetOwnerEvent {
	private static final long serialVersionUID = 6234767248611448821L;
    /**
     * Id of the former owner
     *
     * @serial
     */
    protected IThingID m_oldOwnerID;

    /**
     * Id of the new owner
     *
     * @serial
     */
    protected IThingID m_newOwnerID;

    public SetOwnerEvent(IThingID a_thingOrID, IThingID a_fromWhoID, int a_fromWhere, IThingID a_oldOwnerID, IThingID a_newOwnerID) {
        // Defaults to non-recursive.
        this(a_thingOrID, a_fromWhoID, a_fromWhere, a_oldOwnerID, a_newOwnerID, false);
    }

    /** 
     * @param recursive Indicates whether change in ownership should propagate 
     *   down the object hierarchy
     */
    public SetOwnerEvent(IThingID a_thingOrID, IThingID a_fromWhoID, int a_fromWhere, IThingID a_oldOwnerID, IThingID a_newOwnerID, boolean recursive) {
        // No difference map; old and new owner ids carry the change.
        super(a_thingOrID, a_fromWhoID, a_fromWhere, null, recursive);
        m_oldOwnerID = a_oldOwnerID;
        m_newOwnerID = a_newOwnerID;
    }

    /**
     * Get new owner id.
     *
     * @return new owner id.
     */
    public IThingID getNewOwnerID() {
        return m_newOwnerID;
    }

    /**
     * Get old owner id.
     *
     * @return old owner id.
     */
    public IThingID getOldOwnerID() {
        return m_oldOwnerID;
    }



	@Override
	public String toString() {
		String res = super.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(res);
        
        // Either owner id may be null and is then left out of the output.
        if (m_oldOwnerID != null) { sb.append("; oldOwnerID="); sb.append(m_oldOwnerID); }
        if (m_newOwnerID != null) { sb.append("; newOwnerID="); sb.append(m_newOwnerID); }
        
        return sb.toString();
	}

}
