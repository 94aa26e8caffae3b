package com.talrero.portal.event.modify.permissions.impl;

import com.talrero.portal.event.modify.permissions.ISetAcesEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.List;

/**
 * Event used when acl entries modified
 *
 */
public class SetAcesEvent extends PermissionsEvent implements ISetAcesEvent {
    private static final long serialVersionUID = 7026748876726434556L;

    /**
     * Define one of the actions available for setting ACL entries
     */
    protected int m_action;
    /**
     * List of principals
     *
     * @serial
     */
    protected List<? extends IURI> m_principalIDs;

    public SetAcesEvent(IThingID a_thingOrID, IThingID a_fromWhoID, int a_fromWhere, int a_action, List<? extends IURI> a_principalIDs) {
        // Defaults to non-recursive.
        this(a_thingOrID, a_fromWhoID, a_fromWhere, a_action, a_principalIDs, false);
    }

    /**
     *
     * @param a_thingOrID  A ref to the object affected
     * @param a_fromWhoID  The modifier
     * @param a_fromWhere  A value for filtering - when the previews happen in accordance with the source, reject the update
     * @param a_action     (set, remove)
     * @param a_principalIDs the Actual principal ids
     * @param recursive Indicates whether changes should propagate down the object hierarchy
     *
     */
    public SetAcesEvent(IThingID a_thingOrID, IThingID a_fromWhoID, int a_fromWhere, int a_action, List<? extends IURI> a_principalIDs, boolean recursive) {
        // ACE changes carry no difference map; their detail is the action and principal list.
        super(a_thingOrID, a_fromWhoID, a_fromWhere, null, recursive);
        m_action = a_action;
        // The list reference is stored as given; later changes by the caller show in this event.
        m_principalIDs = a_principalIDs;
    }

    /**
     * Get the ObjectModificationListener method action (set, remove) that activated
     * this event.
     *
     * @return the ObjectModificationListener method action (set, remove) that
     * activated this event.
     */
    public int getAction() {
        return m_action;
    }

    /**
     * Get the list of principal.
     *
     * @return list of principal
     */
    public List<? extends IURI> getPrincipalIds() {
        return m_principalIDs;
    }



	@Override
	public String toString() {
		String res = super.toString();
        StringBuilder sb = new StringBuilder();
        sb.append(res);
    	sb.append("; action=");
        int action = getAction ();
        // Only -1, 0 and 1 have labels; any other action leaves "action=" empty.
        switch (action)
        {
           case -1 : sb.append("ACTION_UNKNOWN"); break;
           case 0  : sb.append("ACTION_SET"); break;
           case 1  : sb.append("ACTION_REMOVE"); break;
        }

        // A null list adds nothing; an empty list adds no label and no entries.
        if (m_principalIDs != null) {
            if (m_principalIDs.size() > 0) {
            	sb.append("; principalIds=");
            }

            boolean first = true;
            for (Object id : m_principalIDs) {
                // Separators go only between entries, e.g. [a, b] gives "a, b".
                if ( ! first ) {
                	sb.append(", ");
                }
                // A null element in the list throws here.
                sb.append(id.toString());
                first = false;
            }
        }
        
        return sb.toString();
		
	}

    /**
     * Raises the event only once the portal system is ready
     */
	@Override
	public void raise() {
		// Before the portal is ready the event is dropped silently, not queued.
		if (PortalSystem.isReady())
			super.raise();
	}
}
