/*
 * Modify event whose action is always 0; both constructors pass their arguments straight to
 * ModifyEvent, and the second one also supplies a target ID.
 */
package com.talrero.portal.event.modify.impl;

import com.talrero.portal.event.modify.ICacheInvalidateEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.util.obj.DifferenceMap;

public class CacheInvalidateEvent extends ModifyEvent implements ICacheInvalidateEvent {
    private static final long serialVersionUID = 2243601721587649278L;
    
    public CacheInvalidateEvent(IThingID a_thingOrID, IThingID a_fromWhoID, int a_fromWhere, DifferenceMap a_diffMap) {
        super(a_thingOrID, a_fromWhoID, a_fromWhere, a_diffMap);
    }

	public CacheInvalidateEvent(
			IThingID t, 
			IThingID currentUser, 
			IThingID toWhereID, 
			int fromWhere, 
			DifferenceMap diffMap) {
		super(t, currentUser, toWhereID, fromWhere, diffMap);
	}

	/**
	 * Returns 0 for every instance, whatever the constructor arguments were.
	 */
	public int getAction() {
        return 0;
    }
}
