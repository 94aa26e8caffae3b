/*
 * Factory for the wm_xt_sysdirgroup form type. It creates SysdirgroupThing instances bound to a
 * given thing ID and resolves the type's numeric xtype ID through the context's xtype service.
 */
package com.talrero.portal.portlet.wm_xt_sysdirgroup;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class SysdirgroupFactory extends FormFactory {

	public IThing instantiateThing(IThingID thingID) {
		// The cast holds only if newThing returns an instance of the class whose name it is given;
		// the ID is set before the thing is handed back.
		SysdirgroupThing temp = (SysdirgroupThing)newThing(SysdirgroupThing.class.getName());
		temp.setThingID(thingID);

		return temp;
	}	
	public int getXType(IMetaContext mc) {
		return mc.getXTypeService().getXTypeID(SysdirgroupThing.DBO_NAME);
	}
}
