/*
 * Acts as a factory that loads no things and wraps any requested ID in a plain base Thing. Both
 * create paths are refused by throwing a MetaException with the same message key.
 */
package com.talrero.portal.service.meta2.system.impl;

import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingFactory;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.Thing;
import com.talrero.portal.service.meta2.type.IXType;

public class UnknownXTypeFactory implements IThingFactory {

	/**
	 * The factory class name is accepted but not stored.
	 */
	public UnknownXTypeFactory(String factoryclass) {
	}

	@Override
	public void loadThings(IXType xtype) throws MetaException {
		//Don't load any things
	}

	@Override
	public IThing instantiateThing(IThingID thingID) {
		// A plain Thing carries only the ID, with no type-specific data.
		Thing thing = new Thing();
		thing.setThingID(thingID);
		return thing;
	}

	@Override
	public IThingID create(int xtypeID, IThingID parentID, IThingID ownerID, boolean isProtected, IMetaContext mc) throws MetaException {
		// Both create methods throw this same message, so new things of this type can be neither
		// created nor migrated.
		throw new MetaException(Service.class, "POP.004.0210");
	}

	@Override
	public IThingID createForMigration(int xtypeID, Integer thingID, IThingID parentID, IThingID ownerID, boolean isProtected, IMetaContext mc) throws MetaException {
		throw new MetaException(Service.class, "POP.004.0210");
	}

}
