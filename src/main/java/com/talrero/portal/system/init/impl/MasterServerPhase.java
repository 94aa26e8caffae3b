package com.talrero.portal.system.init.impl;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.init.InitializationException;

/**
 * Phase that is only initialized on servers in the autodeploy role.
 *
 */
public class MasterServerPhase extends DefaultPhase {
    
    @Override
    public void init(IComponentData componentData, String phase) throws InitializationException {

        // Requires the cluster provider to be registered already; otherwise this throws a
        // NullPointerException.
        IClusterProvider clusterProvider = PortalSystem.getComponentProvider(IClusterProvider.class);
        // Outside the autodeploy role the phase stays uninitialized, so none of its components
        // start.
        if(clusterProvider.isServerInRole("autodeploy")) {

            // call the super only if this server is in the autodeploy role
            super.init(componentData, phase);

        }
    }
}
