/*
 * Creates relative link things for given IDs and finds their XType ID by looking up the
 * "wm_xt_relativelink" name through the meta context.
 */
package com.talrero.portal.portlet.impl.wm_xt_relativelink;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.LinkFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Factory for relative link things. </p>
 * 
 */
public class RelativelinkFactory extends LinkFactory {

	public IThing instantiateThing(IThingID thingID) {
		// The cast throws ClassCastException if newThing returns an object of another type.
		RelativelinkThing temp = (RelativelinkThing)newThing(RelativelinkThing.class.getName());
		temp.setThingID(thingID);
		return temp;
	}

	public int getXType(IMetaContext mc) {
		return mc.getXTypeService().getXTypeID(RelativelinkThing.DBO_NAME);
	}
}
