/*
 * Creates install component folder Things and resolves their type ID, following the data factory
 * but extending FolderFactory.
 */
package com.talrero.portal.portlet.impl.wm_xt_installcomponentfolder;

import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.storage.impl.FolderFactory;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Factory for install component folders
 */
public class InstallComponentFolderFactory extends FolderFactory {
	public IThing instantiateThing(IThingID pThingID)
	{
		InstallComponentFolderThing	lTemp;
		// Built by class name through newThing and then bound to the ID, instead of using the
		// Thing's ID constructor.
		lTemp = (InstallComponentFolderThing)newThing(InstallComponentFolderThing.class.getName());
  		lTemp.setThingID(pThingID);
  		return lTemp;
	}

	/**
	 * Return the XType ID associated with this class
	 */
	public int getXType (IMetaContext pMC)
	{
		// Looked up in the supplied context each call, with the same DBO name the Thing uses in
		// getClassXTypeID.
		return pMC.getXTypeService ().getXTypeID (IInstallComponentFolderConstants.DBO_NAME);
	}
}
