/*
 * Carries a purge request as a system event. The requesting user's id goes to SystemEvent,
 * alongside a flag for purging everything and a list of specific things to purge.
 */
package com.talrero.portal.event.impl;

import com.talrero.portal.event.IPurgeRequestEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;

public class PurgeRequestEvent extends SystemEvent implements IPurgeRequestEvent {
    private static final long serialVersionUID = -5459090598370938572L;

    protected boolean m_purgeAll;

    protected IThingIDList m_thingsToPurge;

    /**
     * Leaves the user id null, the purge-all flag false and the list null.
     */
    public PurgeRequestEvent() {
        super();
    }

    public PurgeRequestEvent(IThingID userID, boolean purgeAll, IThingIDList thingsToPurge) {
        super(userID);

        m_purgeAll = purgeAll;
        m_thingsToPurge = thingsToPurge;
    }

    @Override
    public boolean getPurgeAll() {
        return m_purgeAll;
    }

    @Override
    public IThingIDList getThingsToPurge() {
        return m_thingsToPurge;
    }
}
