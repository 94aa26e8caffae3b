/*
 * Builds an empty SysdiruserThing for a given thing ID and resolves the numeric XType ID of
 * wm_xt_sysdiruser through the meta context it is handed.
 */
package com.talrero.portal.portlet.wm_xt_sysdiruser;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Thing factory of the wm_xt_sysdiruser xtype: system directory users are SysdiruserThings.
 */
public class SysdiruserFactory extends FormFactory {

	public IThing instantiateThing(IThingID thingID) {
		// newThing gets the class name and its result is cast, so it has to yield a
		// SysdiruserThing; the thing ID is set before the thing is returned.
		SysdiruserThing temp = (SysdiruserThing)newThing(SysdiruserThing.class.getName());
		temp.setThingID(thingID);

		return temp;
	}

	public int getXType(IMetaContext mc) {
		return mc.getXTypeService().getXTypeID(SysdiruserThing.DBO_NAME);
	}
}
