/*
 * Runs as an initialization step: init fetches the registered IContextProvider and calls its
 * postInit, whatever phase or component data is passed in, and shutdown does nothing.
 */
package com.talrero.portal.bizPolicy.impl;

import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

/**
 * Post init for IContextProvider.
 */
public class PostInitContextProvider implements IInitializable
{
	@Override
	public void init(IComponentData data, String phase) throws InitializationException
	{
        IContextProvider contextProvider = PortalSystem.getComponentProvider(IContextProvider.class);
        
        contextProvider.postInit();
    }
	
	@Override
	public void shutdown()
	{
		
	}

}
