/*
 * An LRU cache, bounded in entry count and entry age, whose entries are removed by thing ID when a
 * permission policy is set. onSynchronousEvent passes the event's thing ID and recursive flag to
 * invalidatePolicy. That method removes the item's entry and, for items that pass its checks, the
 * entries of their descendants.
 */
package com.talrero.portal.mech.access.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.event.modify.permissions.ISetPolicyEvent;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.rtl.util.LruCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityRealmCache extends LruCache implements ISetPolicyEvent.ISynchronousListener {

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
    /**
     * Marker indicating that no security realm applies to an object.
     */
    public static final Object NULL_SECURITY_REALM = new Object();
    /**
     * Up to 10000 entries; the TTL is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    protected static final int DEFAULT_MAX_ENTRIES = 10000;
    protected static final long DEFAULT_TTL = 24 * 60 * 60 * 1000; // time to live (TTL)=1 day

    protected IAccessMechanics m_accessMechanics = null;


    public SecurityRealmCache(IAccessMechanics accessMech) {
        super(DEFAULT_MAX_ENTRIES, DEFAULT_TTL);
        m_accessMechanics = accessMech;
    }


    /**
     * Failures while invalidating are logged and are not passed back to whoever raised the event.
     */
    public void onSynchronousEvent(ISetPolicyEvent setPolicyEvent) {
        try {
            IThingID itemID = setPolicyEvent.getThingId();
            invalidatePolicy(itemID, setPolicyEvent.isRecursive());
        } catch (PortalException e1) {
            logger.error(e1.getMessage(), e1);
        }
    }


    public void invalidatePolicy(IThingID itemID, boolean recursive) throws MetaException {
        // A null thing ID removes nothing.
        if (itemID == null) {
            return;
        }

        // The item's own entry is removed whether or not the recursive pass runs.
        remove(itemID);

        // Descendants are walked only when recursion is asked for, the thing exists, and its state
        // and type equal the values tested here. The listAllDescendents arguments bound the walk,
        // and a null list removes nothing more.
        if (recursive && itemID.getThing() != null && itemID.getThing().getState() == 1 && itemID.getTypeID() == 2) {
            IThingIDList descendants = itemID.getMetaContext().getQueryService().getDescQuery().listAllDescendents(
                itemID, 5, 0, 0, -1, 100, false);
            if (descendants != null) {
                for (int i = 0; i < descendants.size(); i++) {
                    remove(descendants.getThingID(i));
                }
            }
        }
    }
}
