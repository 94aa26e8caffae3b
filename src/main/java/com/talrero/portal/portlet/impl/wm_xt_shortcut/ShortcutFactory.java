/*
 * Link factory that builds ShortcutThing instances and reports the wm_xt_shortcut type ID.
 */
package com.talrero.portal.portlet.impl.wm_xt_shortcut;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.LinkFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Link Factory implementation for Shortcut
 */
public class ShortcutFactory extends LinkFactory
{
	public IThing instantiateThing(IThingID thingID)
	{
		// The instance comes from newThing by class name and only then receives its thing ID.
		ShortcutThing temp = (ShortcutThing) newThing(ShortcutThing.class.getName());
		temp.setThingID(thingID);
		return temp; 
	}

	public int getXType(IMetaContext mc)
	{
		return mc.getXTypeService().getXTypeID("wm_xt_shortcut");
	}
}
