/*
 * Creates DbroleThing instances bound to a given thing ID and reports their type ID within the
 * supplied meta context.
 */
package com.talrero.portal.portlet.wm_xt_dbrole;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class DbroleFactory extends FormFactory { 
	public IThing instantiateThing(IThingID thingID) {
		// The thing is built from its class name and is only then bound to the requested ID.
		DbroleThing temp = (DbroleThing)newThing(DbroleThing.class.getName());
		temp.setThingID(thingID);
		return temp;
	}
	@Override
	public int getXType(IMetaContext mc) {
		// The type is looked up by DbroleThing.DBO_NAME in the context that was passed in.
		return mc.getXTypeService().getXTypeID(DbroleThing.DBO_NAME);
	}
}
