/*
 * Runs after initialization: it looks up the IMetaManager component, takes the storage service of
 * its default context and calls postInit. shutdown follows the same path to call postShutdown.
 */
package com.talrero.portal.service.meta2.dbo.impl;

import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

public class PostInit implements IInitializable
{

	/**
	 * Executes any necessary post initialization actions.
	 */
	public void init(IComponentData data, String phase) throws InitializationException 
	{
		IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		// The cast requires the default context's storage service to be this package's
		// DBOStorageService.
		DBOStorageService storageService = (DBOStorageService) mm.getDefaultContext().getDBOStorageService();
		storageService.postInit();
	}

	public void shutdown() 
	{
                IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
		// Shutdown checks both lookups for null and skips the call when either is missing.
		if(mm != null){
			DBOStorageService storageService = (DBOStorageService) mm.getDefaultContext().getDBOStorageService();
			if(storageService != null){
				storageService.postShutdown();
			}
		}
	}
}
