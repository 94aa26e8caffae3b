/*
 * Builds StaticroleThing objects for given thing IDs by creating one through newThing by class
 * name and then attaching the ID; getXType reports the XType ID registered as wm_xt_staticrole.
 */
package com.talrero.portal.portlet.wm_xt_staticrole;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class StaticroleFactory extends FormFactory {
	public IThing instantiateThing(IThingID thingID) {
		StaticroleThing temp =
				(StaticroleThing) this.newThing(StaticroleThing.class.getName());
		temp.setThingID(thingID);
		return temp;
	}
	
    public int getXType(IMetaContext mc){
        return mc.getXTypeService().getXTypeID("wm_xt_staticrole");
    }
	
}
