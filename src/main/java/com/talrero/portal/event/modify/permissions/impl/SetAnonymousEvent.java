package com.talrero.portal.event.modify.permissions.impl;

import com.talrero.portal.event.modify.permissions.ISetAnonymousEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Event used when anonymous user becomes added/removed from acl
 *
 */
public class SetAnonymousEvent extends PermissionsEvent implements ISetAnonymousEvent {
    private static final long serialVersionUID = 8112779857272162569L;
    /**
     * The anonymous flag, true if anonymous access is allowed
     *
     * @serial
     */
    private boolean m_anonymous = false;

    public SetAnonymousEvent(IThingID a_thingOrID, IThingID a_fromWhoID, int a_fromWhere, boolean a_anonymous) {
        // Defaults to non-recursive.
        this(a_thingOrID, a_fromWhoID, a_fromWhere, a_anonymous, false);
    }

    /** 
     * @param recursive Indicates whether anonymous access changes should
     *  propagate down the object hierarchy
     */
    public SetAnonymousEvent(IThingID a_thingOrID, IThingID a_fromWhoID, int a_fromWhere, boolean a_anonymous, boolean recursive) {
        // No difference map; the anonymous flag carries the change.
        super(a_thingOrID, a_fromWhoID, a_fromWhere, null, recursive);
        m_anonymous = a_anonymous;
    }

    /**
     * Indicates whether or not the anonymous user was granted access.
     *
     * @return true if anonymous access is allowed.
     */
    public boolean isAnonymous() {
        return m_anonymous;
    }

    /**
     * Set the anonymous state of the event.
     *
     * @param a_anonymous a true value if anonymous access is allowed.
     */
    public void setAnonymous(boolean a_anonymous) {
        // Mutable after construction, so listeners may see a different value than was raised with.
        m_anonymous = a_anonymous;
    }

	@Override
	public String toString() {
		String res = super.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(res);
        sb.append("; anonymous="); sb.append(String.valueOf(m_anonymous));
        
        return sb.toString();
	}

}
