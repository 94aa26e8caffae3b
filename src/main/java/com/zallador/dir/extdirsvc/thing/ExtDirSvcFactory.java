package com.zallador.dir.extdirsvc.thing;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * The factory of the wm_xt_extdirsvc xtype (external directory services): its things are
 * ExtDirSvcThings, which ExtDirConfig reads the service settings from.
 */
public class ExtDirSvcFactory extends FormFactory {

	public IThing instantiateThing(IThingID thingID) {
		// newThing builds the instance by class name. The ID is set afterwards, and saveBasicAttrs
		// refreshes the thing by that ID.
		ExtDirSvcThing temp = (ExtDirSvcThing)newThing(ExtDirSvcThing.class.getName());
		temp.setThingID(thingID);
		return temp;
	}

	public int getXType(IMetaContext mc) {
		// The xtype ID is looked up by DBO_NAME on every call.
		return mc.getXTypeService().getXTypeID(ExtDirSvcThing.DBO_NAME);
	}

}
