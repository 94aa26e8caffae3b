package com.talrero.portal.event.impl;

import com.talrero.portal.event.IPurgeEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Portal event about a purged thing, carrying the id of its parent.
 */
public class PurgeEvent extends PortalEvent implements IPurgeEvent {

    private static final long serialVersionUID = 7518961034330661912L;

    protected IThingID m_parentID;

    /**
     * Status defaults to 512 ("success") and there is no relation; the parent id is kept apart
     * from the event's own thing id.
     */
    public PurgeEvent(IThingID thing_id, IThingID parent_id, int operation, IThingID user_id) {
        super(thing_id, operation, user_id);

        m_parentID = parent_id;
    }

	public IThingID getParentID() {
        return m_parentID;
    }

}
