package com.talrero.portal.framework.auth.impl;

import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.BasicThingFactory;

/**
 * Factory of the auth scheme xtype (wm_xt_authscheme): basic things whose settings are kept in
 * their info, read by {@link AuthScheme}.
 */
public class AuthSchemeFactory extends BasicThingFactory
{
	@Override
	public IThing instantiateThing(IThingID thingID)
	{
		// The instance is built by class name, so the cast holds. The ID is set before the thing
		// is returned.
		AuthScheme thing = (AuthScheme) newThing(AuthScheme.class.getName());
		thing.setThingID(thingID);
		return thing;
	}
}
