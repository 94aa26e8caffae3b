/*
 * Factory for archived things: it wraps an id in a lazily loaded Archived record, reports the
 * extended type id registered under the name "archived", and refuses every create request.
 */
package com.talrero.portal.service.meta2.system.impl;

import com.talrero.portal.resources.Service;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingFactory;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.type.IXType;

public class ArchiveFactory implements IThingFactory
{
	public ArchiveFactory() {}

	public IThing instantiateThing(IThingID id)
	{
		return new Archived(id);
	}

	/**
	 * Both creation entry points always throw the same MetaException, so this factory yields
	 * Archived objects only from existing ids through instantiateThing.
	 */
	public IThingID create(int nXTypeID, IThingID id1, IThingID id2, boolean bProtected, IMetaContext mc) throws MetaException
	{
		throw new MetaException(Service.class, "POP.004.0059");
	}
	
	public IThingID createForMigration(int nXTypeID, Integer sourceDbID, IThingID id1, IThingID id2, boolean bProtected, IMetaContext mc) throws MetaException
	{
		throw new MetaException(Service.class, "POP.004.0059");
	}
	
	
	public int getXType(IMetaContext mc)
	{
		return mc.getXTypeService().getXTypeID("archived");
	}
	
	public void loadThings(IXType xt) throws MetaException { }
}
