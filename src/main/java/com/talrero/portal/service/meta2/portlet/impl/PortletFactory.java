/*
 * Creates Portlet objects for the meta system. instantiateThing builds one through the inherited
 * newThing by class name and stamps it with the given ID, and getXType looks up the extended type
 * ID registered under "portlet".
 */
package com.talrero.portal.service.meta2.portlet.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;

public class PortletFactory extends BasicThingFactory
{
	public PortletFactory()
	{
	}

	@Override
	public
	IThing instantiateThing(IThingID thingID)
	{
		Portlet thing = (Portlet)newThing(Portlet.class.getName());
		thing.setThingID(thingID);

        return thing;
	}

	public int
	getXType(IMetaContext mc)
	{
		return mc.getXTypeService().getXTypeID("portlet");
	}
}
