/*
 * Creates ServiceThing objects through the inherited newThing helper and sets each one's ID. It
 * also resolves this factory's numeric type ID by looking up the key "service" in the context's
 * type service.
 */
package com.talrero.portal.service.meta2.system.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;

public class ServiceThingFactory extends BasicThingFactory {
	@Override
	public IThing instantiateThing(IThingID thingID) {
		ServiceThing serv = (ServiceThing) newThing(ServiceThing.class.getName());
		serv.setThingID(thingID);
		return serv;
	}

	public int getXType(IMetaContext mc) {
		return mc.getXTypeService().getXTypeID("service");
	}
}
