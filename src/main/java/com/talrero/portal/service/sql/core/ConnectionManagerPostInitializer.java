/*
 * Runs ConnectionManager.postInit as an initialization step, so each registered datasource
 * resolves its service ID after loading; shutdown has nothing to release.
 */
package com.talrero.portal.service.sql.core;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

public class ConnectionManagerPostInitializer 
    implements IInitializable
{
    public void init(IComponentData data, String phase) 
        throws InitializationException
    {
        ConnectionManager.postInit();
    }

    public void shutdown() 
    {
    }
}
