/*
 * Creates Style objects through the inherited newThing helper and sets each one's ID. It also
 * resolves this factory's numeric type ID from the type service under the key "style".
 */
package com.talrero.portal.service.meta2.system.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;

public class StyleFactory extends BasicThingFactory {
	@Override
	public IThing instantiateThing(IThingID thingID) {
		Style style = (Style) newThing(Style.class.getName());
		style.setThingID(thingID);
		return style;
	}

	public int getXType(IMetaContext mc) {
		return mc.getXTypeService().getXTypeID("style");
	}

}
