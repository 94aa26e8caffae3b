/*
 * A Container that checks a new parent before storing it. A null parent, or a parent whose type id
 * is 3, is passed on to the inherited setter.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.ITopic;
import com.talrero.portal.service.meta2.thing.IThingID;

public class Topic extends Container implements ITopic {
	private static final long serialVersionUID = -8151335832704161639L;
    public Topic() {
    }
    
    public Topic(IThingID thingID) {
        super(thingID);
    }
    
    public void setParentID(IThingID parentID) throws MetaException {
        // only no parent or a parent of type 3 is accepted
        if (parentID != null) {
            // The exception is thrown before super.setParentID runs, so a rejected call leaves the
            // stored parent unchanged.
            if (parentID.getTypeID() != 3) {
                throw new MetaException("Invalid parent type");
            }
        }
        super.setParentID(parentID);
    }
}
