/*
 * Creates RendererdataThing objects for given IDs and reports the XType ID registered under
 * RendererdataThing.DBO_NAME in the caller's meta context.
 */
package com.talrero.portal.portlet.wm_xt_rendererdata;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class RendererdataFactory extends FormFactory {

	public IThing instantiateThing(IThingID thingID) {
		// The cast throws ClassCastException if newThing yields another class.
		RendererdataThing temp = (RendererdataThing) newThing(RendererdataThing.class.getName());
		temp.setThingID(thingID);
		return temp;
	}

	public int getXType(IMetaContext mc) {
		return mc.getXTypeService().getXTypeID(RendererdataThing.DBO_NAME);
	}
}
