/*
 * Factory for role things: it creates a RoleThing and assigns the given ID, and it looks up the
 * xtype ID registered under wm_xt_role.
 */
package com.talrero.portal.portlet.wm_xt_role;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class RoleFactory extends FormFactory {

	public IThing instantiateThing(IThingID thingID) {
		// The cast throws ClassCastException unless newThing yields a RoleThing.
		RoleThing temp = (RoleThing) newThing(RoleThing.class.getName());
		temp.setThingID(thingID);
		return temp;
	}

	public int getXType(IMetaContext mc) {
		return mc.getXTypeService().getXTypeID("wm_xt_role");
	}
}
