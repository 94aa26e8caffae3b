/*
 * Builds Schedule things. instantiateThing wraps a new Schedule around a given ID, create passes
 * only the type ID and the partsUpdatable flag to basicCreate, and getXType looks up the
 * "schedule" type ID by name.
 */
package com.talrero.portal.service.meta2.system.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;

public class ScheduleFactory extends BasicThingFactory {

	public IThingID create(int xtypeID, IThingID parentID, IThingID contextID, boolean partsUpdatable, IMetaContext mc) throws MetaException {			
		return basicCreate( xtypeID, partsUpdatable, mc );	  
	}
	
	public IThing instantiateThing(IThingID thingID) {
		Schedule thing = (Schedule)newThing(Schedule.class.getName());
		thing.setThingID(thingID);
		return thing;
	}

	public int getXType(IMetaContext mc) {
		return mc.getXTypeService().getXTypeID("schedule");
	}
}
