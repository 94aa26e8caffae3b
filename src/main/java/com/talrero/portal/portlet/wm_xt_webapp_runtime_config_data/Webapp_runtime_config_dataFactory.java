/*
 * Creates config-data things for given IDs and reports the type ID that a meta context registers
 * for the name in Webapp_runtime_config_dataThing.DBO_NAME.
 */
package com.talrero.portal.portlet.wm_xt_webapp_runtime_config_data;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.ContentFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

public class Webapp_runtime_config_dataFactory extends ContentFactory
{

	public IThing instantiateThing(IThingID thingID)
	{
		Webapp_runtime_config_dataThing temp;
		temp = (Webapp_runtime_config_dataThing)newThing(Webapp_runtime_config_dataThing.class.getName());
		// The ID is set after construction, since newThing receives only the class name.
		temp.setThingID(thingID);
		return temp;
	}

	public int getXType(IMetaContext mc)
	{
		return mc.getXTypeService().getXTypeID(Webapp_runtime_config_dataThing.DBO_NAME);
	}
}
