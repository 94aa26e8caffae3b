/*
 * Folder factory that builds Comments_containerThing instances and reports the extended type ID
 * registered as "wm_xt_comments_container".
 */
package com.talrero.portal.portlet.wm_xt_comments_container;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FolderFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class Comments_containerFactory extends FolderFactory {

	public IThing instantiateThing(IThingID thingID) {
		// The cast relies on newThing returning an instance of the named class, and the ID is set
		// before the object is returned.
		Comments_containerThing thing = (Comments_containerThing)newThing(Comments_containerThing.class.getName());
		thing.setThingID(thingID);
		return thing;
	}

	public int getXType(IMetaContext mc) {
		return mc.getXTypeService().getXTypeID("wm_xt_comments_container");
	}

}
