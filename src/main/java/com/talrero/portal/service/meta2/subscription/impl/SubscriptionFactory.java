/*
 * Creates Subscription objects bound to a given thing ID, and returns the xtype ID registered
 * under "subscription".
 */
package com.talrero.portal.service.meta2.subscription.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;

public class SubscriptionFactory extends BasicThingFactory {
	@Override
	public IThing instantiateThing(IThingID thingID) {
		Subscription sub = (Subscription) newThing(Subscription.class.getName());
		sub.setThingID(thingID);
		return sub;				
	}
	
	public int getXType(IMetaContext mc) {
    	return mc.getXTypeService().getXTypeID("subscription");
    }
}
