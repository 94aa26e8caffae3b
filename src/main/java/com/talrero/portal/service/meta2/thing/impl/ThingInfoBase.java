package com.talrero.portal.service.meta2.thing.impl;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Base for extra per-thing data that subclasses load and save separately from the thing itself.
 */
public abstract class ThingInfoBase extends ThingBased {
	
	public ThingInfoBase () {
		super();
		
	}

	public ThingInfoBase (IThingID thingID) {
		super(thingID);
		
	}
	/**
	 * Load interface data from persistance store
	 */
	public abstract void loadExtendedInfo() throws MetaException;
	/**
	 * Save interface data to persistance store
	 */
	public abstract void saveExtendedInfo() throws MetaException;
}
