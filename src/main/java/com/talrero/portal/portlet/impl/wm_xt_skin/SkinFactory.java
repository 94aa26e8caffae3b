/*
 * Creates SkinThing objects for the meta storage layer and reports their XType, which it looks up
 * by the name "wm_xt_skin" on every call.
 */
package com.talrero.portal.portlet.impl.wm_xt_skin;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class SkinFactory extends FormFactory
{
	
	/**
	 * Builds the object through newThing using the class name, then assigns the given ID before
	 * returning it.
	 */
	public IThing instantiateThing(IThingID thingID)
	{
		SkinThing temp = (SkinThing) newThing(SkinThing.class.getName());
		temp.setThingID(thingID);
		return temp;
	}
	
	@Override
	public int getXType(IMetaContext mc)
	{
		// the XType of the registered XType
		return mc.getXTypeService().getXTypeID("wm_xt_skin");
	}


}
