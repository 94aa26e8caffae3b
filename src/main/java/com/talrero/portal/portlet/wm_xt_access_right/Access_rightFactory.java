/*
 * Lets the meta storage framework create Access_rightThing instances for given thing IDs and
 * resolve the XType ID registered under that thing's DBO name.
 */
package com.talrero.portal.portlet.wm_xt_access_right;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class Access_rightFactory extends FormFactory {

	public IThing instantiateThing(IThingID thingID) {

		Access_rightThing temp = (Access_rightThing) newThing(Access_rightThing.class.getName());
		temp.setThingID(thingID);
		return (temp);
	}

	public int getXType(IMetaContext mc) {

		// Uses the caller's meta context, whereas Access_rightThing.getClassXTypeID uses the
		// default context.
		return (mc.getXTypeService().getXTypeID(Access_rightThing.DBO_NAME));
	}
}
