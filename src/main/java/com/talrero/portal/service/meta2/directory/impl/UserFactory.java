/*
 * Creates User objects for the metadata layer and reports the type ID they are registered under.
 */
package com.talrero.portal.service.meta2.directory.impl;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;

/**
 * UserFactory class. Managed object allows creation of User object
 *  
 * @see com.talrero.portal.service.meta2.thing.impl.BasicThingFactory
 * @see com.talrero.portal.service.meta2.directory.impl.User
 */
public class UserFactory extends BasicThingFactory
{
	/* (non-Javadoc)
	 * @see com.talrero.portal.service.meta2.thing.IThingFactory#instantiateThing(com.talrero.portal.service.meta2.thing.IThingID)
	 */
	@Override
	public IThing instantiateThing(IThingID thingID)
	{
		// The User is built from its class name by the base factory, then given its ID, so callers
		// receive it already bound to thingID.
		User user = (User)(newThing("com.talrero.portal.service.meta2.directory.impl.User"));
		user.setThingID(thingID);
		return user;
	}
	
	/**
	 * Looks up the type ID that the context's type service holds under the name "user".
	 */
	public int getXType(IMetaContext mc) {
		return mc.getXTypeService().getXTypeID("user");
	}
}
