package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Convenience class to handle maintaining a MetaContext, ThingID, and settors
 * for the same.
 *
 * Setting the thing ID also takes the MetaContext from it.
 *
 */
public abstract class ThingBased {
    /**
     * Both fields are transient, so a deserialized object has no context until setThingID is
     * called again.
     */
    protected transient IMetaContext mc;
    protected transient IThingID    thingID;


    public ThingBased() {
	// Pass-thru constructor.
    }

    public ThingBased( IThingID thingID ) {
	setThingID( thingID );
    }

    /**
     * A null ID leaves mc at its previous value instead of clearing it.
     */
    public void setThingID( IThingID thingID ) {
	this.thingID = thingID;
	if( thingID != null ) {
	    mc = thingID.getMetaContext();
	}
    }
}
