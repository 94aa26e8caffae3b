/*
 * Creates Group objects for given thing IDs through newThing by class name, attaching the ID
 * afterwards, and looks up the xtype registered under "group".
 */
package com.talrero.portal.service.meta2.directory.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;

/**
** This class implements a basic thing factory for a group.
*/
public class GroupFactory extends BasicThingFactory
{

	@Override
	public IThing instantiateThing(IThingID thingID)
	{
		Group group = (Group)newThing(Group.class.getName());
		group.setThingID(thingID);
		return group;
	}


	public int getXType(IMetaContext mc)
	{
		return mc.getXTypeService().getXTypeID("group");
	}
}
