/*
 * Creates install component data Things for the meta storage layer and resolves their type ID from
 * the shared DBO name.
 */
package com.talrero.portal.portlet.impl.wm_xt_installcomponentdata;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.ContentFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Factory for IInstallComponentData Things
 */
public class InstallComponentDataFactory extends ContentFactory
{
	public IThing instantiateThing(IThingID pThingID)
	{
		InstallComponentDataThing	lTemp;
		// The Thing is built by class name through newThing and bound to the ID afterwards, not
		// through the ID constructor.
		lTemp = (InstallComponentDataThing)newThing(InstallComponentDataThing.class.getName ());
  		lTemp.setThingID(pThingID);
  		return lTemp;
	}

	/**
	 * Return the XType ID associated with this class
	 */
	public int getXType (IMetaContext pMC)
	{
		// Resolved per call against the given context, not the default context that
		// getClassXTypeID uses.
		return pMC.getXTypeService ().getXTypeID (IInstallComponentDataConstants.DBO_NAME);
	}
}
