/*
 * Builds DbdirsvcThing objects through the inherited newThing, looked up by class name, and stamps
 * each one with the requested thing ID. It also resolves the numeric type ID of wm_xt_dbdirsvc
 * from the meta context's type service.
 */
package com.talrero.portal.portlet.wm_xt_dbdirsvc;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FormFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class DbdirsvcFactory extends FormFactory
{

	public IThing instantiateThing(IThingID thingID)
	{
		DbdirsvcThing temp = (DbdirsvcThing) newThing(DbdirsvcThing.class.getName());

		temp.setThingID(thingID);

		return temp;
	}

	public int getXType(IMetaContext mc)
	{
		return mc.getXTypeService().getXTypeID("wm_xt_dbdirsvc");
	}

}
