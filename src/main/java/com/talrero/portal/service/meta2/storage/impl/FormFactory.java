/*
 * Creates Form instances for the "form" extended type. It looks up the type id through the meta
 * context and attaches the given thing id to each new Form.
 */
package com.talrero.portal.service.meta2.storage.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;

public class FormFactory extends BasicThingFactory{
	public int getXType(IMetaContext mc) {
		return mc.getXTypeService().getXTypeID("form");
	}
	
	@Override
	public IThing instantiateThing(IThingID thingID) {
		Form form = (Form) newThing(Form.class.getName());
		form.setThingID(thingID);
		return form;
	}
}
