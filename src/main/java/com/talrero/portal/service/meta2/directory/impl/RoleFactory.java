package com.talrero.portal.service.meta2.directory.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;

public class RoleFactory extends BasicThingFactory 
{

	/**
	 * Same pattern as the group factory; the cast requires newThing to return a Role for this
	 * class name.
	 */
	@Override
	public IThing instantiateThing(IThingID thingID)
	{
		Role role = (Role)newThing(Role.class.getName());
		role.setThingID(thingID);
		return role;
	}

	/**
	** Returns the xtype for a class of object created by this factory.
	*/
	public int getXType(IMetaContext mc)
	{
		// find our xtype
		return mc.getXTypeService().getXTypeID("role");
	}
}
